// Stand-in for the Bukkit API: org.bukkit.util.Vector.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector() {
    }

    public Vector(int x, int y, int z) {
        this((double) x, y, z);
    }

    public Vector(float x, float y, float z) {
        this((double) x, y, z);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Bukkit's equals also requires both objects to have the same runtime class, so a Vector and a
     * subclass instance can be equal here but not in Bukkit.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vector)) return false;
        Vector v = (Vector) o;
        return Math.abs(x - v.x) < 1e-6 && Math.abs(y - v.y) < 1e-6 && Math.abs(z - v.z) < 1e-6;
    }

    @Override
    public int hashCode() { return (int) (Double.doubleToLongBits(x) ^ Double.doubleToLongBits(y) * 31 ^ Double.doubleToLongBits(z) * 961); }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
