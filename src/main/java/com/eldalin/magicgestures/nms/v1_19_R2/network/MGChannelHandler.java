/*
 * Sits in one player's Netty pipeline on top of PAChannelHandler and filters packets in both
 * directions, based on whether the player has an active gesture model or is in the wardrobe. Each
 * helper asks MagicGestures.getInstance() for fresh state on every packet, so the handler keeps no
 * gesture or wardrobe state of its own. Steer input drives the gesture model's viewer. Slot and
 * held-item packets keep the viewer's hand items in step. Any packet not dropped by a return is
 * handed to the superclass unchanged.
 */
package com.eldalin.magicgestures.nms.v1_19_R2.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_19_R2.network.PAChannelHandler;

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

public class MGChannelHandler extends PAChannelHandler {

    /**
     * The player is kept by the superclass, and the helpers below reach it through the inherited
     * getPlayer().
     */
    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    @Override
    public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) throws Exception {
        // The viewer is updated before the drop check, so the model still sees the slot change
        // even when the client does not. The packet's c() value is passed as the slot and its e()
        // value as the state id.
        if (packet instanceof PacketPlayOutSetSlot setSlotPacket) {
            gestureUpdateSlotsItems(setSlotPacket.c(), setSlotPacket.e());
            if(gestureIsLockedSlot(setSlotPacket.e()) && !isInWardrobe()) return;
        }else if (packet instanceof PacketPlayOutWindowItems windowItemsPacket) {
            // Whole-window item packets are dropped only when a gesture is active and their b()
            // value is 0.
            if(gestureInteractCancel() && windowItemsPacket.b() == 0) return;
        } else if (packet instanceof PacketPlayOutNamedEntitySpawn) {
            // In the wardrobe, named entity spawns and both kinds of chat packet are held back
            // from the client.
            if (isInWardrobe()) return;
        } else if (packet instanceof ClientboundPlayerChatPacket || packet instanceof ClientboundSystemChatPacket) {
            if (isInWardrobe()) return;
        }
        // Returning early above means the packet never reaches the superclass, so the client never
        // receives it.
        super.write(channelHandlerContext, packet, channelPromise);
    }

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) throws Exception {
        // There is no return here, so steer packets still pass on to the superclass after driving
        // the gesture.
        if(packet instanceof PacketPlayInSteerVehicle){
            handleSteer((PacketPlayInSteerVehicle) packet);
        }else if (packet instanceof PacketPlayInHeldItemSlot heldItemSlotPacket) {
            // The state id is 0, never -10, so a held-slot change always reaches the slot mapping.
            gestureUpdateSlotsItems(heldItemSlotPacket.b(), 0);
        }else if (packet instanceof PacketPlayInArmAnimation){
            // In the wardrobe an arm swing opens the gesture menu, and the swing packet itself is
            // swallowed.
            if(isInWardrobe()){
               wardrobeOpenGestureMenu();
               return;
            }
        }else if (packet instanceof PacketPlayInWindowClick windowClickPacket){
            if(gestureInteractCancel() && windowClickPacket.b() == 0) return;
        }else if (packet instanceof PacketPlayInUseEntity || packet instanceof PacketPlayInUseItem || packet instanceof PacketPlayInBlockPlace || ((packet instanceof PacketPlayInBlockDig) && ((PacketPlayInBlockDig) packet).d() == PacketPlayInBlockDig.EnumPlayerDigType.a)) {
            if(gestureInteractCancel()) return;
        }
        super.channelRead(channelHandlerContext, packet);
    }

    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle) {
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    /**
     * The model is used only for its presence: any registered gesture for this player counts as a
     * reason to cancel.
     */
    private boolean gestureInteractCancel(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        return model != null;
    }

    /**
     * With no gesture nothing is locked. With one, every state id except -10 is locked; for
     * example, state id 5 returns true and the packet is dropped unless the player is in the
     * wardrobe.
     */
    private boolean gestureIsLockedSlot(int stateId) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return false;
        return stateId != -10;
    }

    /**
     * Needs both the menu with id "all" and the player's data, and silently does nothing if either
     * is missing. The open is passed to the Bukkit scheduler so that it runs on the main server
     * thread instead of the Netty thread that called this.
     */
    private void wardrobeOpenGestureMenu(){
        MagicGestures plugin = MagicGestures.getInstance();
        GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("all");
        if(gestureMenu == null) return;
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return;
        plugin.getServer().getScheduler().runTask(plugin, () -> gestureMenu.openMenu(playerData));
    }

    /**
     * Missing player data is treated as not being in the wardrobe.
     */
    private boolean isInWardrobe(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return false;
        return playerData.isInWardrobe();
    }

    /**
     * Shift takes priority: it calls destroy then shifting and ends. Otherwise, with a viewer,
     * rotateMounted(jump) always runs, and moveMounted follows only when the gesture allows
     * movement and jump is true. For example, canMove false with jump true only rotates, while
     * canMove true with jump true rotates and then moves.
     */
    private void gestureControllerHandler(boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;
        if(shift) {
            model.destroy();
            model.shifting();
            return;
        }

        if(!model.getGesture().isCanMove() && model.getViewer() != null) {
            model.getViewer().rotateMounted(jump);
            return;
        }

        if(model.getViewer() == null) return;
        model.getViewer().rotateMounted(jump);
        if (!jump) return;

        if(model.getViewer() == null) return;
        model.getViewer().moveMounted();
    }

    /**
     * Maps a slot to a hand index. Below 9 it is used as is, as for hotbar selection 0 to 8. 45
     * is the off hand. From 36 they are hot bar window slots, so 36 gives 0 and 44 gives 8; the
     * others change nothing.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId){
        // A state id of -10 is ignored before any lookup. A gesture model and its viewer are both
        // required for anything to change.
        if (stateId == -10) return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel model = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(model == null) return;

        if(model.getViewer() == null) return;
        // A negative slot also takes this branch and is passed on unchanged.
        if (slot < 9) {
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
            return;
        }
        if (slot == 45){
            model.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
            return;
        }
        if (slot >= 36)
            model.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
    }
}
