// Stand-in for the Bukkit API: org.bukkit.util.EulerAngle.
package org.bukkit.util;

/**
 * This stub lacks Bukkit's setX, setY, setZ, add and subtract, which return new angles.
 */
public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);
    private final double x, y, z;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
