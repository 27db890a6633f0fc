// Stand-in for the Minecraft server internals (net.minecraft.server.level.EntityPlayer): a server player; works
// without a connection (the plug-in's viewer entities never get one).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.player.EntityHuman;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    // the connection, under the names each revision reads it by
    public PlayerConnection b;
    public PlayerConnection c;
    public final PlayerInteractManager e = new PlayerInteractManager(this);
    public final PlayerInteractManager d = e;
    public IChatBaseComponent listName;

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile) {
        super(world, profile);
    }

    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, Object profilePublicKey) {
        this(server, world, profile);
    }

    public WorldServer x() {
        return (WorldServer) level;
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return (CraftPlayer) super.getBukkitEntity();
    }
}
