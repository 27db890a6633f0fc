// Stand-in for the Minecraft server internals (net.minecraft.world.level.entity.PersistentEntitySectionManager): hands
// out the level's entity lookup.
package net.minecraft.world.level.entity;

public class PersistentEntitySectionManager<T> {
    private final LevelEntityGetter<T> getter;

    public PersistentEntitySectionManager(LevelEntityGetter<T> getter) {
        this.getter = getter;
    }

    public LevelEntityGetter<T> d() {
        return getter;
    }
}
