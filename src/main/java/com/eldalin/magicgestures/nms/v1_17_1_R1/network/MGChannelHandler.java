/*
 * Hooks into the player's Netty pipeline on top of PAChannelHandler to filter and react to game
 * packets based on the player's current gesture model and wardrobe state. Each packet is checked,
 * and returning before the super call drops it. Outbound slot updates are mirrored onto the
 * gesture viewer's held item. Inbound steering input drives the running gesture, and interaction
 * packets are swallowed while one runs. State is looked up from the plugin's data loader on every
 * packet, with nothing cached between calls.
 */
package com.eldalin.magicgestures.nms.v1_17_1_R1.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_17_1_R1.network.PAChannelHandler;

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

    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // The viewer is updated before the drop check, so the gesture model still sees the new
        // item even when the packet never reaches the client.
        if (msg instanceof PacketPlayOutSetSlot packet) {
            gestureUpdateSlotsItems(packet.c(), packet.e());
            // Dropped while a gesture is active and the e() value is not -10, except while in the
            // wardrobe, where slot packets always go through.
            if (gestureIsLockedSlot(packet.e()) && !isInWardrobe()) return;
        }else if (msg instanceof PacketPlayOutWindowItems) {
            // Full inventory contents are withheld for as long as any gesture model exists for
            // this player.
            if (gestureInteractCancel()) return;
        }else if (msg instanceof PacketPlayOutNamedEntitySpawn) {
            // In the wardrobe, spawns of other players and chat are kept from this client.
            if (isInWardrobe()) return;
        }else if (msg instanceof PacketPlayOutChat) {
            if (isInWardrobe()) return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof PacketPlayInSteerVehicle) {
            handleSteer((PacketPlayInSteerVehicle) msg);
        }else if (msg instanceof PacketPlayInHeldItemSlot packet) {
            // Passes 0 as the state id so the -10 guard in gestureUpdateSlotsItems never skips an
            // inbound selection change.
            gestureUpdateSlotsItems(packet.b(), 0);
        }else if (msg instanceof PacketPlayInUseEntity
                || msg instanceof PacketPlayInUseItem
                || msg instanceof PacketPlayInBlockPlace
                || (msg instanceof PacketPlayInBlockDig packetPlayInBlockDig
                && packetPlayInBlockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a))
            if (gestureInteractCancel()) return;
        // Steering and held-slot packets always reach this call after being handled; only the
        // interaction branch can stop a packet.
        super.channelRead(ctx, msg);
    }

    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle) {
        packetPlayInSteerVehicle.b();
        packetPlayInSteerVehicle.c();
        // Only the d() and e() flags are passed on, as jump and shift.
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    /**
     * True whenever the player has a gesture model, whatever its state.
     */
    private boolean gestureInteractCancel() {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        return model != null;
    }

    /**
     * Receives the e() value of an outgoing slot packet; it yields true only when a gesture model
     * exists and that value is not -10.
     */
    private boolean gestureIsLockedSlot(int stateId) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return false;
        return stateId != -10;
    }

    private boolean isInWardrobe() {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        // Missing player data counts as not in the wardrobe, so packets pass normally.
        if(playerData == null) return false;
        return playerData.isInWardrobe();
    }

    private void gestureControllerHandler(boolean jump, boolean shift) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;
        // Shift ends the gesture before any other input is looked at, even when no viewer exists.
        if(shift) {
            model.destroy();
            return;
        }
        // For a gesture that cannot move, jump only changes the rotation; for example jump=true
        // reaches rotateMounted(true) and returns without moveMounted.
        if(!model.getGesture().isCanMove() && model.getViewer() != null) {
            model.getViewer().rotateMounted(jump);
            return;
        }
        if(model.getViewer() == null) return;
        model.getViewer().rotateMounted(jump);
        // A moving gesture always rotates and also moves only when jump is set.
        if(!jump) return;
        if(model.getViewer() == null) return;
        model.getViewer().moveMounted();
    }

    /**
     * Maps the slot to a hand. Below 9 it is used as given, 45 selects the off hand, and slots from
     * 36 are shifted down by 36, so slot 40 becomes main-hand index 4; the others change nothing.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId) {
        // A state id of -10 leaves the viewer's held item unchanged.
        if(stateId == -10) return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;
        if(model.getViewer() == null) return;
        if(slot < 9) {
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        }else if(slot == 45) {
            // The off hand gets -1 in place of a slot index.
            model.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        }else if(slot >= 36){
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
        }
    }

}
