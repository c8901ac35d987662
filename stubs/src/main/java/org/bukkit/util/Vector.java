package org.bukkit.util;

/** Stand-in for Bukkit's Vector: three coordinates, and the angle between two vectors. */
public class Vector {

    private final double x;
    private final double y;
    private final double z;

    /**
     * Immutable, unlike Bukkit's Vector, whose setters change it in place.
     */
    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The angle between this vector and the other, in radians. */
    public float angle(Vector other) {
        double dot = x * other.x + y * other.y + z * other.z;
        double lengths = Math.sqrt((x * x + y * y + z * z) * (other.x * other.x + other.y * other.y + other.z * other.z));
        // Rounding can push the cosine just past 1 for parallel vectors.
        return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot / lengths)));
    }
}
