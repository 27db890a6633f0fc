/*
 * Filters one player's network traffic while a gesture or the wardrobe is active, by overriding
 * write for outgoing packets and channelRead for incoming ones. Each hook checks the packet type
 * and asks small helpers whether to drop it, returning early to drop or handing it to the
 * superclass to let it pass. No state is kept here: every helper looks up the gesture model or
 * player data for getPlayer() through the plugin's player data loader on each call, so results
 * follow whatever the loader holds at that moment. Incoming steer and held-slot packets, and
 * outgoing set-slot packets, are also turned into calls on the gesture's viewer.
 */
package com.eldalin.magicgestures.nms.v1_17_R1.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_17_R1.network.PAChannelHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInBlockPlace;
import net.minecraft.network.protocol.game.PacketPlayInHeldItemSlot;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayInUseEntity;
import net.minecraft.network.protocol.game.PacketPlayInUseItem;
import net.minecraft.network.protocol.game.PacketPlayOutChat;
import net.minecraft.network.protocol.game.PacketPlayOutNamedEntitySpawn;
import net.minecraft.network.protocol.game.PacketPlayOutSetSlot;
import net.minecraft.network.protocol.game.PacketPlayOutWindowItems;
import net.minecraft.server.level.EntityPlayer;

public class MGChannelHandler extends PAChannelHandler {
    public MGChannelHandler(EntityPlayer entityPlayer) {
        super(entityPlayer);
    }

    @Override
    public void write(ChannelHandlerContext channelHandlerContext, Object msg, ChannelPromise promise) throws Exception {
        // The slot goes to the viewer before the lock check, so the model's held item updates even
        // when this packet is then dropped. While a gesture model exists, any slot other than -10
        // is dropped unless the player is in the wardrobe.
        if(msg instanceof PacketPlayOutSetSlot packet){
            gestureUpdateSlotsItems(packet.c());
            if(gestureIsLockedSlot(packet.c()) && !isInWardrobe()){
                return;
            }
        }else if(msg instanceof PacketPlayOutWindowItems){
            if(gestureInteractCancel()){
                return;
            }
        }else if(msg instanceof PacketPlayOutNamedEntitySpawn){
            if(isInWardrobe()){
                return;
            }
        }else if(msg instanceof PacketPlayOutChat){
            if(isInWardrobe()){
                return;
            }
        }
        // Only packets that reach this line are sent; each early return above means the client
        // never receives that packet.
        super.write(channelHandlerContext, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        // Steer input drives the gesture controls but still continues to the server below, unlike
        // the interaction packets further down.
        if(msg instanceof PacketPlayInSteerVehicle){
            handleSteer((PacketPlayInSteerVehicle) msg);
        } else if (msg instanceof PacketPlayInHeldItemSlot packet) {
            gestureUpdateSlotsItems(packet.b());
        } else if(msg instanceof PacketPlayInUseEntity
                || msg instanceof PacketPlayInUseItem
                || msg instanceof PacketPlayInBlockPlace
                || msg instanceof PacketPlayInBlockDig packetPlayInBlockDig && packetPlayInBlockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a){
            // Reached for entity use, item use, block place, and dig packets whose d() is
            // EnumPlayerDigType.a; because && binds tighter than ||, the dig type is tested only
            // for dig packets. Each of these is swallowed while a gesture model exists.
            if(gestureInteractCancel()){
                return;
            }
        }
        super.channelRead(channelHandlerContext, msg);
    }

    /**
     * Only the jump and shift flags of the steer packet reach the gesture controls.
     */
    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle){
        float xxa = packetPlayInSteerVehicle.b();
        float zza = packetPlayInSteerVehicle.c();
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    /**
     * True whenever the loader returns a gesture model for this player; callers drop the packet on
     * true.
     */
    private boolean gestureInteractCancel(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerGesture = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerGesture != null) return true;
        return false;
    }

    /**
     * False with no gesture model; with one, every slot number counts as locked except -10.
     */
    private boolean gestureIsLockedSlot(int slot){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerGesture = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerGesture == null) return false;
        return slot != -10;
    }

    /**
     * A player with no loaded data counts as outside the wardrobe, so packets pass.
     */
    private boolean isInWardrobe(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return false;
        return playerData.isInWardrobe();
    }

    /**
     * Shift ends the gesture through destroy() and skips the rest. When the gesture cannot move,
     * only rotateMounted(jump) runs; when it can, rotateMounted(jump) runs and moveMounted follows
     * only when jump is set. Without a model or a viewer nothing happens.
     */
    private void gestureControllerHandler(boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerGesture = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerGesture == null) return;
        if(shift){
            playerGesture.destroy();
            return;
        }
        if(!playerGesture.getGesture().isCanMove() && playerGesture.getViewer() != null){
            playerGesture.getViewer().rotateMounted(jump);
            return;
        }
        if(playerGesture.getViewer() == null) return;
        playerGesture.getViewer().rotateMounted(jump);
        if(!jump) return;
        if(playerGesture.getViewer()== null) return;
        playerGesture.getViewer().moveMounted();
    }

    /**
     * Slots below 9 are used as they are. Slot 45 goes to the off hand with -1. Slots from 36 are
     * offset by 36, so 36 becomes 0 and 44 becomes 8; the others change nothing.
     */
    private void gestureUpdateSlotsItems(int slot){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerGesture = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(playerGesture == null) return;
        if(playerGesture.getViewer() == null) return;
        // The order of tests matters: 45 is checked before the >= 36 branch, which would otherwise
        // turn it into main-hand slot 9. Slots 9 to 35 match no branch.
        if(slot < 9){
            playerGesture.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        }else if(slot == 45){
            playerGesture.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        }else if(slot >= 36){
            playerGesture.getViewer().changeItemInHand(Hand.MAIN_HAND, slot-36);
        }
    }
}
