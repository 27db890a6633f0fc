// Stand-in for the Minecraft server internals (net.minecraft.world.level.material.Material): compile-only.
package net.minecraft.world.level.material;

public class Material {

    public boolean isLiquid() {
        throw new UnsupportedOperationException();
    }

    public boolean a() {
        throw new UnsupportedOperationException();
    }
}
