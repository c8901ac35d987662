/*
 * Geometry for the combat checks: turning a rotation into a look vector and finding where that
 * look enters a hitbox. direction yields a unit vector, and rayEntryDistance needs one for its
 * result to be measured in blocks.
 */
package ret.tawny.truthful.checks.impl.combat;

import org.bukkit.util.Vector;

import ret.tawny.truthful.utils.hitbox.SimpleHitbox;

/** Geometry shared by the combat checks. */
public final class CombatCheckUtils {

    private CombatCheckUtils() {}

    /**
     * The unit look vector for a rotation in degrees, as Minecraft has it: yaw 0 looks to +Z, yaw
     * 90 to -X, pitch 90 straight down.
     */
    public static Vector direction(double yaw, double pitch) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        // Scaling X and Z by cos(pitch) keeps the vector at unit length. For example, yaw 90 and
        // pitch 0 give (-1, 0, about 6e-17).
        double horizontal = Math.cos(pitchRad);
        return new Vector(-Math.sin(yawRad) * horizontal, -Math.sin(pitchRad), Math.cos(yawRad) * horizontal);
    }

    /**
     * Distance along the ray, whose direction is a unit vector, at which it enters the box: 0 when
     * the origin is inside the box, negative when the ray misses it.
     */
    public static double rayEntryDistance(SimpleHitbox box, Vector origin, Vector dir) {
        double[] start = {origin.getX(), origin.getY(), origin.getZ()};
        double[] step = {dir.getX(), dir.getY(), dir.getZ()};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        // Slab method: the ray is inside the box where it is inside all three axis slabs at once.
        double enter = 0.0;
        double exit = Double.POSITIVE_INFINITY;
        for (int axis = 0; axis < 3; axis++) {
            // A ray parallel to this axis either stays in the slab for its whole length or never
            // enters it, and skipping this case avoids a division by zero. The comparisons are
            // inclusive, so a start exactly on a face counts as inside; -0.0 also equals 0.0 here.
            if (step[axis] == 0.0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return -1.0;
                }
                continue;
            }
            // near and far swap when the step is negative, hence the min and max below.
            double near = (min[axis] - start[axis]) / step[axis];
            double far = (max[axis] - start[axis]) / step[axis];
            enter = Math.max(enter, Math.min(near, far));
            exit = Math.min(exit, Math.max(near, far));
        }
        // For example, an eye at (0, 65, 0) facing yaw 180 toward z 2.7 to 3.3 gives Z times of
        // -2.7 and -3.3. Exit is then -2.7, below enter 0, so the box behind is reported as -1.
        return enter <= exit ? enter : -1.0;
    }
}
