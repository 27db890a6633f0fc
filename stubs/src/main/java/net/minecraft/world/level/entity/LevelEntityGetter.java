// Stand-in for the Minecraft server internals (net.minecraft.world.level.entity.LevelEntityGetter): entity lookup by id.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {

    T a(int id);
}
