// Stand-in for the Minecraft server internals (net.minecraft.world.entity.decoration.EntityArmorStand): an armour
// stand whose head pose is kept in its data watcher.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Vector3f;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityArmorStand extends EntityLiving {
    private static final DataWatcherObject<Vector3f> HEAD_POSE = new DataWatcherObject<>(16, DataWatcherRegistry.rotations);

    public EntityArmorStand(EntityTypes<? extends EntityArmorStand> type, World world) {
        super(type, world);
        dataWatcher.b(HEAD_POSE, new Vector3f(0, 0, 0));
    }

    /**
     * Sets the head pose, in degrees.
     */
    public void a(Vector3f headPose) {
        dataWatcher.b(HEAD_POSE, headPose);
    }
}
