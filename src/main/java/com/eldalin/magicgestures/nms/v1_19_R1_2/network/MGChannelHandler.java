package com.eldalin.magicgestures.nms.v1_19_R1_2.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R1_2.network.PAChannelHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.ClientboundPlayerChatPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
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

/**
 * Netty handler for one player that drops chosen outgoing and incoming packets while a gesture or
 * the wardrobe is active. Any packet not dropped is passed on to PAChannelHandler.
 */
public class MGChannelHandler extends PAChannelHandler {

    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    /**
     * Returning without calling super.write drops the outgoing packet, so this client never
     * receives it.
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if(msg instanceof PacketPlayOutSetSlot packet){
            // The gesture model is updated before the lock check, so its held item follows even
            // slot updates that are then dropped.
            gestureUpdateSlotsItems(packet.c(), packet.e());
            // While a gesture runs, slot updates are dropped unless they carry state id -10. While
            // in the wardrobe they are always let through.
            if(gestureIsLockedSlot(packet.e())
                    && !isInWardrobe()) return;
        } else if(msg instanceof PacketPlayOutWindowItems packet){
            // Full window contents are held back during a gesture only when b() returns 0.
            if(gestureInteractCancel() && packet.b() == 0) return;
        } else if(msg instanceof PacketPlayOutNamedEntitySpawn){
            // While in the wardrobe, no player spawn packets reach this client.
            if(isInWardrobe()) return;
        } else {
            if(msg instanceof ClientboundPlayerChatPacket
                    || msg instanceof ClientboundSystemChatPacket){
                // Chat is discarded, not queued, while in the wardrobe, so those messages are lost
                // for this player.
                if(isInWardrobe()) return;
            }
        }
        super.write(ctx, msg, promise);
    }


    /**
     * Returning before super.channelRead drops the incoming packet, so the server never acts on
     * it.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        //This method handles incoming packets from the player.

        if(msg instanceof PacketPlayInSteerVehicle){
            //If the player is currently siting or riding an entity
            handleSteer((PacketPlayInSteerVehicle) msg);
        }
        else if(msg instanceof PacketPlayInHeldItemSlot packet) {
            //If the player changes the selected hot bar slot
            gestureUpdateSlotsItems(packet.b(), 0);
        } else if(msg instanceof PacketPlayInArmAnimation) {
            // In the wardrobe, an arm swing opens the gesture menu and is not passed on to the
            // server.
            if(isInWardrobe()) {
                wardrobeOpenGestureMenu();
                return;
            }
        } else if(msg instanceof PacketPlayInWindowClick packet) {
            //If the player clicks inside their own inventory
            if(gestureInteractCancel() && packet.b() == 0) return;
        } else {
            //If the player interacts with an entity, uses an item, places or starts digging a block
            if((msg instanceof PacketPlayInUseEntity || msg instanceof PacketPlayInUseItem
                    || msg instanceof PacketPlayInBlockPlace || (msg instanceof PacketPlayInBlockDig packetPlayInBlockDig
                    && packetPlayInBlockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a))
                    && gestureInteractCancel())
                return;
        }
        super.channelRead(ctx, msg);
    }

    /**
     * Jump is forwarded as the moving flag and shift as the exit flag.
     */
    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle){
        //Get if the packet contains information about a jumping or shifting player
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();

        gestureControllerHandler(jump, shift);
    }

    /**
     * True whenever the player has an active gesture model. Interaction packets are blocked while
     * it is true.
     */
    private boolean gestureInteractCancel(){
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        //Get the current temporarily custom model linked to this player
        //If the player finished the animation or the model was removed
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return false;
        return true;
    }

    /**
     * Every slot is locked during a gesture except updates tagged with state id -10, which pass
     * through.
     */
    private boolean gestureIsLockedSlot(int stateId){
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        //Get the current temporarily custom model linked to this player
        //If the player finished the animation or the model was removed
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return false;
        //state id used by the plugin itself, not locked
        if(stateId == -10) return false;
        //any other update
        return true;
    }

    /**
     * Runs on the network thread, so opening the menu is handed to the main server thread through
     * the scheduler. Does nothing if menu "all" or the player data is missing.
     */
    private void wardrobeOpenGestureMenu() {
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("all");
        if(gestureMenu == null) return;
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return;
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            gestureMenu.openMenu(playerData);
        });
    }

    /**
     * False when no player data is loaded, so packets are not filtered for the wardrobe.
     */
    private boolean isInWardrobe(){
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        //Get the entity wardrobe handler from the current player
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return false;
        return playerData.isInWardrobe();
    }

    /**
     * Shift ends the gesture: destroy, then shifting. Otherwise the view is rotated. It is moved
     * only when the gesture allows movement and jump is set.
     */
    private void gestureControllerHandler(boolean moving, boolean exit){
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        //Get the current temporarily custom model linked to this player
        //If the player finished the animation or the model was removed
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;

        if(exit) {
            //move the location back to the starting location of the player and show the player's model
            model.destroy();
            model.shifting();
        } else {
            //Handle the custom gesture movement / rotation
            if(!model.getGesture().isCanMove() && model.getViewer() != null) {
                //Rotate the player to face where they are looking to show direction of their model
                //update their direction
                model.getViewer().rotateMounted(moving);
                return;
            }
            //If the player current PlayerViewer does not exist
            if(model.getViewer() == null) return;
            //Rotate the player to face where they are looking to show direction of their model
            //update their direction
            model.getViewer().rotateMounted(moving);

            //If the player is not jumping / moving, do not move their model
            if(!moving) return;
            //If the player current PlayerViewer does not exist
            if(model.getViewer() == null) return;
            //move the player model if allowed to
            model.getViewer().moveMounted();
        }

    }

    /**
     * State id -10 is skipped here too. Held-item changes always arrive with state id 0, so they
     * are never skipped.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId){
        //Ignore updates sent with the plugin's own state id
        if(stateId == -10) return;
        //Get the instance of the plugin
        MagicGestures plugin = MagicGestures.getInstance();
        //Get the current temporarily custom model linked to this player
        //If the player finished the animation or the model was removed
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;
        if(model.getViewer() == null) return;
        // Slot mapping: below 9 is used as is, 45 is the off hand, and from 36 slots are offset by
        // 36 (for example 38 becomes main-hand slot 2); the others change nothing.
        if(slot < 9) {
            //if the player hot bar option is clicked change the item
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        } else if(slot == 45) {
            //If the off hand slot is updated change off hand
            model.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        } else if(slot >= 36) {
            //if the player hot bar option is clicked change the item
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
        }
    }
}
