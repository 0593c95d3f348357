// Stand-in for the Bukkit API: org.bukkit.Location.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    /**
     * Held as a plain reference here; Bukkit keeps a weak reference, and its getWorld throws once
     * that world has been unloaded.
     */
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public Block getBlock() { return world.getBlockAt(this); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }
    public int getBlockX() { return locToBlock(x); }
    public int getBlockY() { return locToBlock(y); }
    public int getBlockZ() { return locToBlock(z); }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public static int locToBlock(double d) { return (int) Math.floor(d); }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }

    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

    public double distanceSquared(Location o) {
        checkWorld(o);
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    private void checkWorld(Location o) {
        if (o == null || o.world == null || world == null) throw new IllegalArgumentException("Cannot measure distance to a null world");
        if (o.world != world && !o.world.equals(world))
            throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location)) return false;
        Location o = (Location) obj;
        return (world == null ? o.world == null : world.equals(o.world)) && Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y) && Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z)
                && Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw) && Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch);
    }

    @Override
    public int hashCode() {
        int h = 3;
        h = 19 * h + (world == null ? 0 : world.hashCode());
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(x));
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(y));
        h = 19 * h + Long.hashCode(Double.doubleToLongBits(z));
        h = 19 * h + Float.floatToIntBits(pitch);
        return 19 * h + Float.floatToIntBits(yaw);
    }

    @Override
    public String toString() {
        return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
