/*
 * Filters one player's packet traffic according to that player's gesture and wardrobe state. write
 * holds back some outbound packets. channelRead swallows interaction packets while a gesture runs,
 * forwards vehicle steering to the gesture controller and mirrors held-slot changes into the
 * gesture viewer's hand. Every check asks the plugin's player data loader afresh for the player's
 * gesture model or player data, so this handler keeps no state of its own. Packets that are not
 * held back go on to PAChannelHandler.
 */
package com.eldalin.magicgestures.nms.v1_18_R1.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R1.network.PAChannelHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInBlockPlace;
import net.minecraft.network.protocol.game.PacketPlayInFlying;
import net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.network.protocol.game.PacketPlayInUseItem;
import net.minecraft.network.protocol.game.PacketPlayInWindowClick;
import net.minecraft.network.protocol.game.PacketPlayOutChat;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.server.level.EntityPlayer;

public class MGChannelHandler extends PAChannelHandler {
    /**
     * getPlayer(), which every check below uses, is inherited from PAChannelHandler, and this
     * constructor hands that class the player.
     */
    public MGChannelHandler(EntityPlayer entityPlayer) {
        super(entityPlayer);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // The viewer is updated from the slot packet before the lock test, so the hand item
        // changes even when the packet is then kept from the client.
        if (msg instanceof PacketPlayOutSetSlot packet){
            gestureUpdateSlotsItems(packet.c(), packet.e());
            // With a gesture model present, any stateId other than -10 counts as locked, but the
            // packet still goes through while the player is in the wardrobe.
            if(gestureIsLockedSlot(packet.e()) && !isInWardrobe())
                return;
        }else if(msg instanceof PacketPlayOutWindowItems){
            // Full window contents are not sent while a gesture model exists.
            if(gestureInteractCancel())
                return;
        }else if(msg instanceof PacketPlayOutNamedEntitySpawn){
            // Named entity spawns and chat are held back for as long as the player data marks the
            // wardrobe as open.
            if(isInWardrobe())
                return;
        }else if(msg instanceof PacketPlayOutChat){
            if(isInWardrobe())
                return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Steering is forwarded to the gesture controller and then still passed on, because this
        // branch never returns early.
        if(msg instanceof PacketPlayInSteerVehicle)
            handleSteer((PacketPlayInSteerVehicle) msg);
        else if (msg instanceof PacketPlayInHeldItemSlot packet) {
            // A stateId of 0 is passed, so the -10 guard in gestureUpdateSlotsItems never skips a
            // held-slot change.
            gestureUpdateSlotsItems(packet.b(), 0);
        }else if(msg instanceof PacketPlayInUseEntity ||
                msg instanceof PacketPlayInUseItem ||
                msg instanceof PacketPlayInBlockPlace ||
                msg instanceof PacketPlayInFlying.PacketPlayInPositionLook ||
                msg instanceof PacketPlayInWindowClick ||
                (msg instanceof PacketPlayInBlockDig packetPlayInBlockDig &&
                        packetPlayInBlockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a)){
            // Entity use, item use, block place, position-look, window clicks and block digs of
            // type a are swallowed while a gesture model exists; digs of other types pass.
            if(gestureInteractCancel())
                return;
        }
        super.channelRead(ctx, msg);
    }

    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle) {
        float side = packetPlayInSteerVehicle.b();
        float front = packetPlayInSteerVehicle.c();
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();

        // Only jump and shift reach the controller.
        this.gestureControllerHandler(jump, shift);
    }

    /**
     * True exactly when the loader returns a gesture model for this player.
     */
    private boolean gestureInteractCancel(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null)
            return false;
        return true;
    }

    /**
     * Example: with a model, id 3 gives true and id -10 gives false; with no model, every id gives
     * false.
     */
    private boolean gestureIsLockedSlot(int id){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null)
            return false;
        if(id != -10){
            return true;
        }
        return false;
    }

    /**
     * False when the loader has no player data, otherwise the data's own wardrobe flag.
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
     * The order matters. Shift destroys the gesture before any rotation. A gesture that cannot
     * move only rotates. Otherwise the viewer rotates, and also moves when jump is set.
     */
    private void gestureControllerHandler(boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null)
            return;
        if(shift){
            customModel.destroy();
            return;
        }
        // A gesture that cannot move rotates with the jump flag and never reaches moveMounted,
        // whether jump is set or not.
        if(!customModel.getGesture().isCanMove() && customModel.getViewer() != null){
            customModel.getViewer().rotateMounted(jump);
            return;
        }
        if(customModel.getViewer() == null)
            return;
        customModel.getViewer().rotateMounted(jump);
        if(!jump)
            return;
        // The viewer is fetched again after rotating, and moveMounted runs only if it is still
        // present.
        if(customModel.getViewer() == null)
            return;
        customModel.getViewer().moveMounted();
    }

    /**
     * Slots below 9 are used as they are. Slot 45 goes to the off hand with -1. Slots from 36 are
     * shifted down by 36, e.g. 36 → 0 and 44 → 8; the others, and a stateId of -10, leave the
     * viewer unchanged.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId) {
        // A stateId of -10 returns before the loader is queried.
        if(stateId == -10)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null)
            return;
        if(customModel.getViewer() == null)
            return;
        // Negative slots also land here, e.g. -1 is passed on to MAIN_HAND unchanged.
        if(slot < 9){
            customModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        }else if(slot == 45){
            customModel.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        }else if(slot >= 36){
            customModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
        }
    }
}
