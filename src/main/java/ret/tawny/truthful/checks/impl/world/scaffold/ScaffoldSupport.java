/*
 * Turns a Bukkit block placement into the numbers scaffold tracking stores. These are the block
 * coordinates, the yaw and pitch that would aim at the face that was clicked, whether the block
 * went under the player, and how far away it is horizontally. Everything is computed once in the
 * constructor from the player's current server-side position, so a context describes the moment
 * the placement event ran.
 */
package ret.tawny.truthful.checks.impl.world.scaffold;

import org.bukkit.block.Block;

import ret.tawny.truthful.data.PlayerData;

/** What the scaffold tracking reads from a block placement. */
public final class ScaffoldSupport {

    private ScaffoldSupport() {}

    /** The geometry of one placement, seen from the player who placed the block. */
    public static final class PlacementContext {

        public final int placedX;
        public final int placedY;
        public final int placedZ;
        /**
         * Only X and Z of the clicked block are kept; its Y is used just for the pitch below.
         */
        public final int clickedX;
        public final int clickedZ;
        /** Rotation, in degrees, from the player's eye to the centre of the clicked face. */
        public final float requiredYaw;
        public final float requiredPitch;
        /** Whether the block went below the block at the player's feet. */
        public final boolean belowFeet;
        /** Horizontal distance from the player to the placed block's centre. */
        public final double placedHorizontal;

        /** The placement of {@code placed} against {@code clicked} by the player of the data. */
        public PlacementContext(PlayerData data, Block placed, Block clicked) {
            placedX = placed.getX();
            placedY = placed.getY();
            placedZ = placed.getZ();
            clickedX = clicked.getX();
            clickedZ = clicked.getZ();

            // The clicked face is the side of the clicked block that touches the placed block.
            double eyeY = data.getY() + data.getEyeHeight(false, data.isSneaking(), data.isSwimming());
            // This is the centre of the clicked block moved half a block toward the placed one.
            // For example, clicked (0,63,0) and placed (0,64,0) give the top-face centre (0.5,
            // 64.0, 0.5).
            double dx = clickedX + 0.5 + (placedX - clickedX) * 0.5 - data.getX();
            double dy = clicked.getY() + 0.5 + (placedY - clicked.getY()) * 0.5 - eyeY;
            double dz = clickedZ + 0.5 + (placedZ - clickedZ) * 0.5 - data.getZ();
            // atan2(-dx, dz) inverts CombatCheckUtils.direction, where x is -sin(yaw) and z is
            // cos(yaw). A face straight ahead along +Z gives yaw 0.
            requiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Pitch is positive when the face is below the eye, as in the look vector. For
            // example, dy -1 at a horizontal distance of 1 gives 45.
            requiredPitch = (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));

            // Compares the block's Y with the floored feet Y. With feet at 64.0, a block at 63 is
            // below and a block at 64 is not.
            belowFeet = placedY < Math.floor(data.getY());
            placedHorizontal = Math.hypot(placedX + 0.5 - data.getX(), placedZ + 0.5 - data.getZ());
        }
    }
}
