/*
 * Intercepts one player's Netty traffic on top of PAChannelHandler to keep gesture and wardrobe
 * state in step with the client. Outbound, write withholds or trims packets (slot and window
 * updates, player spawns, chat) while the player has a gesture model or is in the wardrobe, and it
 * mirrors slot changes onto the gesture viewer's held items. Inbound, channelRead turns steering
 * input into gesture control, forwards held-slot changes, opens the gesture menu on arm swings in
 * the wardrobe, and swallows interaction packets during a gesture. Each check looks its state up
 * again from the plugin's player data loader on every packet instead of caching it.
 */
package com.eldalin.magicgestures.nms.v1_19_R3.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R3.network.PAChannelHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.Iterator;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.PacketListenerPlayOut;
import net.minecraft.network.protocol.game.PacketPlayInArmAnimation;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInBlockPlace;
import net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.network.protocol.game.PacketPlayInUseItem;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.entity.Entity;

public class MGChannelHandler extends PAChannelHandler {
    /**
     * Binds the handler to one server player; every lookup below goes through getPlayer() for that
     * player.
     */
    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if(msg instanceof PacketPlayOutSetSlot packet){
            // The packet's c() and e() values go in as slot and state id before the drop decision,
            // so the viewer's item still changes even when the client never gets the slot update.
            gestureUpdateSlotsItems(packet.c(), packet.e());
            // The packet is dropped only when a gesture model exists, the state id is not -10, and
            // the player is outside the wardrobe.
            if(gestureIsLockedSlot(packet.e())){
                if(!isInWardrobe())
                    return;
            }
        }else if(msg instanceof PacketPlayOutWindowItems packet){
            // While a gesture model exists, a window-items packet is dropped only when its a()
            // value is 0; other values pass through.
            if(this.gestureInteractCancel()){
                if(packet.a() == 0)
                    return;
            }
        }else if(msg instanceof ClientboundBundlePacket packet){
            // The bundle itself is still sent; only its spawn sub-packets are removed in place
            // through the iterator while the player is in the wardrobe.
            Iterator<Packet<PacketListenerPlayOut>> iterator = packet.a().iterator();
            while (iterator.hasNext()){
                Packet<PacketListenerPlayOut> iPacket = iterator.next();
                if(iPacket instanceof PacketPlayOutNamedEntitySpawn){
                    if(isInWardrobe())
                        iterator.remove();
                }
            }
        }else if (msg instanceof PacketPlayOutNamedEntitySpawn) {
            if(isInWardrobe())
                return;
        } else if(msg instanceof ClientboundPlayerChatPacket || msg instanceof ClientboundSystemChatPacket){
            // Chat of both kinds is withheld from the client while in the wardrobe.
            if(isInWardrobe())
                return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Inbound dropping works the same way: returning skips super.channelRead, so later
        // pipeline handlers and the server never see the packet.
        if(msg instanceof PacketPlayInSteerVehicle packet){
            handleSteer(packet);
        }else if(msg instanceof PacketPlayInHeldItemSlot){
            // Held-slot changes are forwarded with 0 as the state id, which never matches the -10
            // skip.
            gestureUpdateSlotsItems(((PacketPlayInHeldItemSlot) msg).a(), 0);
        }else if(msg instanceof PacketPlayInArmAnimation){
            // In the wardrobe an arm swing is consumed and turned into opening the gesture menu
            // instead of reaching the server.
            if(isInWardrobe()){
                wardrobeOpenGestureMenu();
                return;
            }
        }else if(msg instanceof PacketPlayInWindowClick packet){
            // Mirrors the outbound rule: with a gesture model present, a click whose a() is 0 is
            // dropped.
            if(this.gestureInteractCancel()){
                if(packet.a() == 0)
                    return;
            }
        }else if(msg instanceof PacketPlayInUseEntity || msg instanceof PacketPlayInUseItem
                || msg instanceof PacketPlayInBlockPlace || (msg instanceof PacketPlayInBlockDig packet && packet.d() == PacketPlayInBlockDig.EnumPlayerDigType.a)){
            // Entity use, item use, block place and digs of type a are all blocked for as long as
            // a gesture model exists; other dig types pass.
            if(this.gestureInteractCancel())
                return;
        }
        super.channelRead(ctx, msg);
    }

    /**
     * Reads all four steering fields but hands only jump and shift to gestureControllerHandler.
     */
    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle){
        float side = packetPlayInSteerVehicle.a();
        float front = packetPlayInSteerVehicle.c();
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    /**
     * Returns true exactly when getPlayerGesture finds a model for this player; every interaction
     * block in this class keys off that result.
     */
    private boolean gestureInteractCancel(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerCustomModel == null)
            return false;
        return true;
    }

    /**
     * Example: with a model, state id 7 gives true and -10 gives false; without a model any id
     * gives false, and the slot number never matters.
     */
    private boolean gestureIsLockedSlot(int stateId){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerCustomModel == null)
            return false;
        // Reports every slot as locked while a gesture exists, except for state id -10.
        return stateId != -10;
    }

    /**
     * Opens the menu registered under id "all" for this player's data, and returns silently if
     * either the menu or the player data is missing.
     */
    private void wardrobeOpenGestureMenu(){
        MagicGestures plugin = MagicGestures.getInstance();
        GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("all");
        if(gestureMenu == null)
            return;
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null)
            return;
        // channelRead runs on a Netty event-loop thread, so opening the menu is handed to the
        // Bukkit scheduler, which runs it on the main server thread on a later tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> gestureMenu.openMenu(playerData));
    }

    /**
     * False when the player has no loaded data, so unknown players are never treated as being in
     * the wardrobe.
     */
    private boolean isInWardrobe(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null)
            return false;
        if(playerData.isInWardrobe())
            return true;
        return false;
    }

    /**
     * Nothing happens without player data, a HUD entity, or a shown HUD; shift hides the HUD, jump
     * is ignored, and any other input sets the HUD direction from front and side.
     */
    private void hudControllerHandler(float front, float side, boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null)
            return;
        if(playerData.getEntityHud() == null)
            return;
        if(!playerData.isShow())
            return;
        if(shift){
            playerData.hideHud();
            return;
        }
        if(jump)
            return;
        playerData.getEntityHud().setDirection(front, side);
    }
    /**
     * Shift ends the gesture: the model is destroyed and then shifting() is called, and no
     * rotation follows.
     */
    private void gestureControllerHandler(boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerCustomModel == null)
            return;
        if(shift){
            playerCustomModel.destroy();
            playerCustomModel.shifting();
            return;
        }
        // A gesture that cannot move only rotates the mounted viewer, passing the jump flag along,
        // and never calls moveMounted.
        if(!playerCustomModel.getGesture().isCanMove() && playerCustomModel.getViewer() != null){
            playerCustomModel.getViewer().rotateMounted(jump);
            return;
        }
        if(playerCustomModel.getViewer() == null)
            return;
        // Movable gestures rotate as well and call moveMounted only when jump is set.
        playerCustomModel.getViewer().rotateMounted(jump);
        if(!jump)
            return;
        if(playerCustomModel.getViewer() == null)
            return;
        playerCustomModel.getViewer().moveMounted();
    }
    private void gestureUpdateSlotsItems(int slot, int stateId){
        // A state id of -10 never changes the viewer's item.
        if(stateId == -10)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        // Both held-slot and set-slot input end up here; nothing changes without a gesture model
        // and its viewer.
        if(playerCustomModel == null)
            return;
        if(playerCustomModel.getViewer() == null)
            return;
        // Worked mapping: slot 5 gives main hand 5, slot 45 gives off hand -1, slot 40 gives
        // main hand 4 (40 - 36), and slot 20 changes nothing.
        if(slot < 9)
            playerCustomModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        else if (slot == 45) {
            // The off hand is always set with -1 rather than a slot index.
            playerCustomModel.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        }else if(slot >= 36)
            playerCustomModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
    }
    /**
     * Resolves the entity with this id through getEntityAsync using getPlayer().x(), then passes
     * this player's Bukkit entity to the PlayerAnimator model's spawn; returns false when no model
     * is registered for that entity.
     */
    public boolean handlePlayerSpawn(int entityId){
        Entity entity = getEntityAsync(getPlayer().x(), entityId);
        PlayerModel playerModel = PlayerAnimator.api.getModelManager().getPlayerModel(entity);
        if(playerModel == null)
            return false;
        playerModel.spawn(getPlayer().getBukkitEntity());
        return true;
    }
}
