// Stand-in for the Minecraft server internals (net.minecraft.core.Vector3f): three rotations in degrees.
package net.minecraft.core;

public class Vector3f {
    private final float x;
    private final float y;
    private final float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
