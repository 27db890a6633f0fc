/*
 * Gives the animator access to v1_19_R3 server internals. injectPlayer puts a PAChannelHandler
 * into the player's Netty pipeline under the name player_animator_packet_handler, and removePlayer
 * later removes it by that same name. Both reach the channel through getPrivateChannel, which
 * reads a private field by reflection. createRangeManager wraps the server's tracker entry for an
 * entity, createRenderer hands out a fresh limb renderer, and the skull and menu methods work on
 * item copies and freshly built packets.
 */
package com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityHud;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IEntityWardrobe;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRangeManager;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRenderer;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.Viewer;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3.entity.RangeManager;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3.entity.RendererImpl;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3.network.PAChannelHandler;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.GameProfileSerializer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.chat.ChatModifier;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.chat.IChatMutableComponent;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindow;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.level.WorldServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.inventory.Containers;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Bridge to CraftBukkit v1_19_R3 internals: installs packet handlers, reads tracker entries, edits
 * skull data and retitles open chest menus.
 */
public class NMSHandler_v1_19_R3 implements INMSHandler {
    /**
     * will inject a player with a packet handler.
     *
     * @param player The player to inject.
     */
    @Override
    public void injectPlayer(Player player) {
        EntityPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        PAChannelHandler handler = new PAChannelHandler(serverPlayer);
        // A null channel means the reflective lookup failed, so the player is left without a
        // handler.
        Channel channel = getPrivateChannel(serverPlayer.b);
        if(channel == null) return;
        ChannelPipeline pipeline = channel.pipeline();
        // The handler goes in just before the first NetworkManager found; if the pipeline holds
        // none, nothing is added. Netty rejects a second handler with the same name, so each
        // connection should be injected once.
        for(String name : pipeline.toMap().keySet()){
            //Add before the default player connection that handles received packets
            if(pipeline.get(name) instanceof NetworkManager){
                pipeline.addBefore(name, "player_animator_packet_handler", handler);
                break;
            }
        }
    }

    /**
     *
     * @param player The player to remove the packet handler from.
     */
    @Override
    public void removePlayer(Player player) {
        //Obtenemos la conexion
        Channel channel = getPrivateChannel(((CraftPlayer) player).getHandle().b);
        if(channel == null) return;
        // The removal is queued on the channel's own event loop, so it runs on the thread that
        // drives the pipeline, and the caller does not wait for it.
        channel.eventLoop().submit(() -> {
            channel.pipeline().remove("player_animator_packet_handler");
            return null;
        });

    }

    /**
     * Creates a range manager for the given entity.
     *
     * @param entity The entity.
     * @return The range manager.
     */
    @Override
    public IRangeManager createRangeManager(Entity entity) {
        final WorldServer level = ((CraftWorld) entity.getWorld()).getHandle();
        // The tracker entry is looked up by entity id in the world's chunk map; the range manager
        // only wraps it.
        final PlayerChunkMap.EntityTracker trackedEntity = level.getChunkProvider().a.G.get(entity.getEntityId());
        return new RangeManager(trackedEntity);
    }

    /**
     * Creates a bone renderer.
     *
     * @return The bone renderer.
     */
    @Override
    public IRenderer createRenderer() {
        return new RendererImpl();
    }

    @Override
    public String getTexture(Player player) {
        // Reads the first value of the profile's textures property. A profile without that
        // property has an empty collection there, and next() then throws NoSuchElementException.
        return ((CraftPlayer) player).getHandle()
                .getProfile()
                .getProperties()
                .get("textures")
                .iterator()
                .next()
                .getValue();
    }

    /**
     * Sets the given skin texture to the given skull item.
     *
     * @param skull   The skull item.
     * @param texture The texture.
     * @return A copy of the skull item with changes applied.
     */
    @Override
    public ItemStack setSkullTexture(ItemStack skull, TextureWrapper texture) {
        // A null skull is replaced by a new player head. The changes go onto an NMS copy, so the
        // item passed in is left as it was.
        if (skull == null) skull = new ItemStack(Material.PLAYER_HEAD);
        net.minecraft.world.item.ItemStack nmsSkull = CraftItemStack.asNMSCopy(skull);
        NBTTagCompound tag = nmsSkull.getOrCreateTag();
        // A fresh random UUID with no name carries only the texture, which is stored under
        // SkullOwner as the serialized profile.
        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
        profile.getProperties().put("textures", new Property("textures", texture.toBase64()));
        tag.set("SkullOwner", GameProfileSerializer.serialize(new NBTTagCompound(), profile));
        nmsSkull.setTag(tag);
        return CraftItemStack.asBukkitCopy(nmsSkull);
    }

    @Override
    public Viewer getViewer(Player player) {
        return null;
    }

    @Override
    public IEntityWardrobe getEntityWardrobe(Player player, Location playerPosition, String joinTitle, String exitTitle) {
        return null;
    }

    @Override
    public IEntityHud getEntityHud(Player player) {
        return null;
    }

    @Override
    public void fontTitleMenu(Player player, List<TitleFont> titleFontList, String title) {
        EntityPlayer serverPlayer = ((CraftPlayer) player).getHandle();
        // Only an open chest menu is retitled; any other top inventory makes the call return
        // without effect.
        if(player.getOpenInventory().getTopInventory().getType() != InventoryType.CHEST) return;
        // The root is an empty literal that collects children in order: first the title in the
        // gestures/gestures font, then one or two parts for each TitleFont.
        IChatMutableComponent end = IChatBaseComponent.b("");
        IChatBaseComponent component = IChatBaseComponent.b(title).c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
        end.b(component);
        for(TitleFont titleFont : titleFontList) {
            String componentTitle = titleFont.getTitle().toString();
            Pattern pattern = Pattern.compile("_(.+)_");
            Matcher matcher = pattern.matcher(componentTitle);
            // Text between underscores is an offset written in the gestures/gestures font, and the
            // rest of the text follows in the TitleFont's own font. For example, _ab_Hello gives
            // ab in the offset font, then Hello. The group is greedy, so _a_b_c yields the offset
            // a_b and the text c.
            if(matcher.find()) {
                String offSet = matcher.group(1);
                String componentFinalTitle = componentTitle.replace("_" + offSet + "_", "");
                IChatMutableComponent offSetComponent = IChatBaseComponent.b(offSet).c(ChatModifier.a.a(new MinecraftKey("gestures/gestures")));
                end.b(offSetComponent);
                IChatMutableComponent endComponent = IChatBaseComponent.b(componentFinalTitle);
                ChatModifier chatModifier = endComponent.a().a(new MinecraftKey(titleFont.getFont()));
                endComponent.c(chatModifier);
                end.b(endComponent);
                continue;
            }
            // Text without the underscore pattern is shown whole in the TitleFont's font.
            IChatMutableComponent endComponent = IChatBaseComponent.b(componentTitle);
            ChatModifier chatModifier = endComponent.a().a(new MinecraftKey(titleFont.getFont()));
            endComponent.c(chatModifier);
            end.b(endComponent);
        }
        PacketPlayOutOpenWindow packet;
        // The number of rows picks the container type: 27 slots give 3 and the third case,
        // Containers.c. A size below 9 or above 62 gives no row count from 1 to 6, and then
        // nothing is sent.
        switch (player.getOpenInventory().getTopInventory().getSize() / 9) {
            case 1:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.a, end);
                break;
            case 2:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.b, end);
                break;
            case 3:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.c, end);
                break;
            case 4:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.d, end);
                break;
            case 5:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.e, end);
                break;
            case 6:
                packet = new PacketPlayOutOpenWindow(serverPlayer.bP.j, Containers.f, end);
                break;
            default:
                packet = null;
                break;
        }
        if(packet == null) {
            return;
        }
        // Only a packet is sent; the open inventory on the server side is left as it was.
        serverPlayer.b.a(packet);
    }

    /**
     * The connection keeps its NetworkManager in the private field "h". Any lookup failure gives
     * null, and the caller then does nothing.
     */
    protected Channel getPrivateChannel(PlayerConnection playerConnection) {
        try {
            // Only the two reflection exceptions are caught; any other failure, such as the cast,
            // propagates to the caller.
            Field privateNetworkManager = playerConnection.getClass().getDeclaredField("h");
            privateNetworkManager.setAccessible(true);
            NetworkManager networkManager = (NetworkManager) privateNetworkManager.get(playerConnection);
            return networkManager.m;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
}
