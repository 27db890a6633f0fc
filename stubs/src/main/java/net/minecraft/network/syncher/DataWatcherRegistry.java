// Stand-in for the Minecraft server internals (net.minecraft.network.syncher.DataWatcherRegistry): the value kinds
// used (a = byte).
package net.minecraft.network.syncher;

import net.minecraft.core.Vector3f;

public class DataWatcherRegistry {
    public static final DataWatcherSerializer<Byte> a = new DataWatcherSerializer<>();
    public static final DataWatcherSerializer<Vector3f> rotations = new DataWatcherSerializer<>();
}
