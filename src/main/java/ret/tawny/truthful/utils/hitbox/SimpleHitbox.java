/*
 * An immutable axis-aligned box, used for the entity hitboxes in the compensation history and in
 * the ray tests. Callers pass each axis's minimum before its maximum.
 */
package ret.tawny.truthful.utils.hitbox;

import org.bukkit.util.Vector;

/** An axis-aligned box, in world coordinates. */
public final class SimpleHitbox {

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public SimpleHitbox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** Distance from the point to the centre of the box. */
    public double distance(Vector point) {
        // Measures to the centre, not to the nearest surface. For example, a box spanning y 64 to
        // 65.95 has its centre at y 64.975.
        double dx = (minX + maxX) * 0.5 - point.getX();
        double dy = (minY + maxY) * 0.5 - point.getY();
        double dz = (minZ + maxZ) * 0.5 - point.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
