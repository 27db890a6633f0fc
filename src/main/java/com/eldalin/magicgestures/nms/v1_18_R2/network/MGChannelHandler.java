/*
 * Filters one player's packets in both directions using two facts read fresh from the plugin's
 * PlayerDataLoader on each check: whether the player has an active gesture model, and whether
 * their player data marks them as in the wardrobe. A branch that returns without calling the
 * superclass drops the packet; every other packet continues to PAChannelHandler. Along the way it
 * passes steering input and held-slot changes to the gesture's viewer. An arm swing inside the
 * wardrobe opens the gesture menu instead.
 */
package com.eldalin.magicgestures.nms.v1_18_R2.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R2.network.PAChannelHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import net.minecraft.network.protocol.game.PacketPlayInArmAnimation;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInBlockPlace;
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

    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // The viewer's item is updated before the drop check, so even a slot update that is
        // dropped still reaches the viewer. During a gesture, each slot update whose e() is not
        // -10 is dropped unless the player is in the wardrobe.
        if (msg instanceof PacketPlayOutSetSlot packet){
            gestureUpdateSlotsItems(packet.c(), packet.e());
            if (gestureIsLockedSlot(packet.e()) && !isInWardrobe()) return;
        }else if (msg instanceof PacketPlayOutWindowItems packet){
            // While a gesture is active, window item lists whose b() is 0 are dropped; other
            // windows pass.
            if (gestureInteractCancel() && packet.b() == 0) return;
        }else if (msg instanceof PacketPlayOutNamedEntitySpawn){
            if (isInWardrobe()) return;
        }else if (msg instanceof PacketPlayOutChat){
            if (isInWardrobe()) return;
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Steering input goes to the gesture controls and is still passed on, since this branch
        // does not return.
        if(msg instanceof PacketPlayInSteerVehicle){
            handleSteer((PacketPlayInSteerVehicle) msg);
        }else if(msg instanceof PacketPlayInHeldItemSlot packet){
            // A held-slot change is given stateId 0, so it is never ignored and its index goes
            // straight to the main hand; for example, slot 3 gives index 3.
            gestureUpdateSlotsItems(packet.b(), 0);
        }else if(msg instanceof PacketPlayInArmAnimation){
            // Outside the wardrobe the arm swing passes through unchanged.
            if (isInWardrobe()) {
                wardrobeOpenGestureMenu();
                return;
            }
        }else if (msg instanceof PacketPlayInWindowClick packet){
            if (gestureInteractCancel() && packet.b() == 0) return;
        }
        else if (msg instanceof PacketPlayInUseEntity || msg instanceof PacketPlayInUseItem || msg instanceof PacketPlayInBlockPlace || msg instanceof PacketPlayInBlockDig packetPlayInBlockDig && packetPlayInBlockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a){
            if (gestureInteractCancel())
                return;
        }
        super.channelRead(ctx, msg);
    }

    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle){
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    private boolean gestureInteractCancel(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        return playerCustomModel != null;
    }

    /**
     * Locking depends only on whether a gesture is active, not on the slot. With a gesture, any
     * stateId other than -10 counts as locked.
     */
    private boolean gestureIsLockedSlot(int stateId){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if (playerCustomModel == null)
            return false;
        //a stateId of -10 is never locked
        return stateId != -10;
    }

    private void wardrobeOpenGestureMenu(){
        MagicGestures plugin = MagicGestures.getInstance();
        GestureMenu menu = plugin.getMenuLoader().getMenuById("all");
        if (menu == null)
            return;
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if (playerData == null)
            return;
        // channelRead runs on the Netty thread, so opening the menu is handed to the Bukkit
        // scheduler, which runs it on the main server thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> menu.openMenu(playerData));
    }

    /**
     * Missing player data counts as not in the wardrobe, so the wardrobe-only drops do not apply.
     */
    private boolean isInWardrobe(){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if (playerData == null)
            return false;
        return playerData.isInWardrobe();
    }

    /**
     * Shift ends the gesture through destroy then shifting, and jump is ignored. Otherwise a
     * present viewer always gets rotateMounted(jump). moveMounted follows only when the gesture
     * allows moving and jump is true; for example, jump true on a gesture that cannot move only
     * rotates.
     */
    private void gestureControllerHandler(boolean jump, boolean shift){
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if (playerCustomModel == null)
            return;
        if (shift){
            playerCustomModel.destroy();
            playerCustomModel.shifting();
            return;
        }
        if (!playerCustomModel.getGesture().isCanMove() && playerCustomModel.getViewer() != null){
            playerCustomModel.getViewer().rotateMounted(jump);
            return;
        }
        if (playerCustomModel.getViewer() == null)
            return;
        playerCustomModel.getViewer().rotateMounted(jump);
        if (!jump)
            return;
        if (playerCustomModel.getViewer() == null)
            return;
        playerCustomModel.getViewer().moveMounted();
    }
    /**
     * Values below 9 pick the main-hand index directly, 45 picks the off hand, and values from 36
     * are shifted down by 36; the others change nothing. For example, container slot 40 and held
     * slot 4 both give main-hand index 4.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId){
        //updates with a stateId of -10 are ignored
        if (stateId == -10)
            return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel playerCustomModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if (playerCustomModel == null)
            return;
        if (playerCustomModel.getViewer() == null)
            return;
        if (slot < 9){
            playerCustomModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
            return;
        }
        // This is checked before the >= 36 branch; otherwise slot 45 would map to main-hand index
        // 9.
        if (slot == 45){
            playerCustomModel.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
            return;
        }
        if (slot >= 36)
            playerCustomModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot - 36);
    }
}
