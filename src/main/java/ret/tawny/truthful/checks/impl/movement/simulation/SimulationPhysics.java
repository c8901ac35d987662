package ret.tawny.truthful.checks.impl.movement.simulation;

import ret.tawny.truthful.data.PlayerData;
import ret.tawny.truthful.utils.world.BlockPropertyRegistry;

/**
 * Physics constants and helpers for the movement simulation. The collision
 * methods read the world through the player's world cache.
 */
public final class SimulationPhysics {

    /** Horizontal collision distance. */
    public static final double COLLISION_RADIUS = 0.36;

    private SimulationPhysics() {}

    private static final double[] HEIGHT_OFFSETS = {0.2, 0.85, 1.0};

    /** Position-based overload (reads cached X/Y/Z). */
    public static boolean isNearHorizontalCollision(PlayerData data) {
        double x = data.getX();
        double y = data.getY();
        double z = data.getZ();
        // Uses the fixed 0.36 radius. Call the five-argument overload to test another position or
        // distance.
        return isNearHorizontalCollision(data, x, y, z, COLLISION_RADIUS);
    }

    /** Checks for a solid block at the given radius around the position, at several heights. */
    public static boolean isNearHorizontalCollision(PlayerData data, double x, double y, double z, double radius) {
        // Samples three heights above the feet, each at four axis-aligned points, for at most 12
        // lookups. It stops at the first solid hit.
        for (double heightOffset : HEIGHT_OFFSETS) {
            double checkY = y + heightOffset;
            if (hasSolid(data, x + radius, checkY, z)
                    || hasSolid(data, x - radius, checkY, z)
                    || hasSolid(data, x, checkY, z + radius)
                    || hasSolid(data, x, checkY, z - radius)) {
                return true;
            }
        }
        return false;
    }

    /** Solid block at the floored position. */
    public static boolean hasSolid(PlayerData data, double x, double y, double z) {
        // Block coordinates come from floor(), not a cast, so positions left of or behind the
        // origin map to the right block.
        return BlockPropertyRegistry.isSolid(data.getWorldCache().getBlockState(floor(x), floor(y), floor(z)));
    }

    /** Floor to int, rounding towards negative infinity. */
    public static int floor(double value) {
        // A cast truncates toward zero, so negative non-integers need one subtracted: -0.5 casts
        // to 0 and returns -1, while 2.7 returns 2.
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
