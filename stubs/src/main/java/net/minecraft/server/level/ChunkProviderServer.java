// Stand-in for the Minecraft server internals (net.minecraft.server.level.ChunkProviderServer): holds the level's
// entity tracking (field a).
package net.minecraft.server.level;

public class ChunkProviderServer {
    public final PlayerChunkMap a;

    public ChunkProviderServer(WorldServer level) {
        this.a = new PlayerChunkMap(level);
    }
}
