// Stand-in for the Bukkit API (org.bukkit.util.EulerAngle): only the members the plug-in calls.
package org.bukkit.util;

/**
 * Lacks Bukkit's setX, add and subtract methods, which return new angles.
 */
public class EulerAngle {
    public static final EulerAngle ZERO = new EulerAngle(0, 0, 0);

    private final double x;
    private final double y;
    private final double z;

    public EulerAngle(double x, double y, double z) {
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

    @Override
    public boolean equals(Object o) {
        return o instanceof EulerAngle e && Double.compare(e.x, x) == 0 && Double.compare(e.y, y) == 0 && Double.compare(e.z, z) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "EulerAngle{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
