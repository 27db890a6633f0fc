// Stand-in for the Citizens plug-in (its player NPC entity, net.citizensnpcs.nms.v1_20_R1.entity.PlayerNPC):
// a CraftPlayer over a new server player entity that is added to the world and wears a skin; nobody reads its
// connection.
package net.citizensnpcs.nms.v1_20_R1.entity;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

import net.citizensnpcs.npc.skin.SkinnableEntity;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftServer;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;

import standin.StandIn;

public class PlayerNPC extends CraftPlayer implements SkinnableEntity {

    private PlayerNPC(CraftServer server, EntityPlayer entity) {
        super(server, entity);
    }

    /**
     * A new player entity named name, with a skin texture, added to location's world at location.
     */
    public static PlayerNPC spawn(String name, Location location) {
        CraftServer server = (CraftServer) Bukkit.getServer();
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        profile.getProperties().put("textures", new Property("textures", StandIn.skin(name)));
        EntityPlayer handle = new EntityPlayer(server.getServer(), world, profile);
        handle.uuid = profile.getId();
        // like Citizens' empty connection: what is sent to the NPC goes nowhere
        new PlayerConnection(server.getServer(), new NetworkManager(), handle);
        PlayerNPC npc = new PlayerNPC(server, handle);
        handle.bukkitEntity = npc;
        handle.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        world.addFreshEntity(handle, CreatureSpawnEvent.SpawnReason.CUSTOM);
        return npc;
    }

    @Override
    public Player getBukkitEntity() {
        return this;
    }
}
