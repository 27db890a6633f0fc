/*
 * Intercepts one player's network packets in both directions before handing them to the
 * player-animator handler it extends, filtering them by the player's gesture and wardrobe state.
 * Outgoing traffic is filtered in write: while the player is in the wardrobe, player-spawn and
 * chat packets are dropped, and while a gesture model exists, some slot and window packets are
 * held back. Incoming traffic in channelRead forwards steering input to the gesture controls. It
 * also drops interactions while a gesture runs, and turns an arm swing in the wardrobe into
 * opening the gesture menu. No state is kept in fields; each check looks the player up again
 * through the plugin singleton's player data loader.
 */
package com.eldalin.magicgestures.nms.v1_20_R1.network;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerCustomModel;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_20_R1.network.PAChannelHandler;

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

    public MGChannelHandler(EntityPlayer player) {
        super(player);
    }

    @Override
    public void write(ChannelHandlerContext channelHandlerContext, Object packet, ChannelPromise channelPromise) throws Exception {
        // Every set-slot packet first syncs the gesture viewer's held item, even if it is then
        // dropped.
        if(packet instanceof PacketPlayOutSetSlot setSlot) {
            gestureUpdateSlotsItems(setSlot.c(), setSlot.e());
            // Dropped only when a gesture model exists and the value passed as stateId is not -10;
            // in the wardrobe it always goes through.
            if(gestureIsLockedSlot(setSlot.e()) && !isInWardrobe()) return;
        } else if(packet instanceof PacketPlayOutWindowItems windowItems) {
            // Withheld only when its first value is 0 and a gesture model exists; any other value
            // is written normally.
            if(gestureInteractCancel() && windowItems.a() == 0) return;
        } else if (packet instanceof ClientboundBundlePacket bundlePacket) {
            // Spawn entries are removed through the iterator, so the bundle itself and its other
            // packets are still written.
            Iterator<Packet<PacketListenerPlayOut>> iterator = bundlePacket.a().iterator();
            while (iterator.hasNext()) {
                Packet<PacketListenerPlayOut> bundled = iterator.next();
                if(bundled instanceof PacketPlayOutNamedEntitySpawn) {
                    if(isInWardrobe()) {
                        iterator.remove();
                    }
                }
            }
        } else if(packet instanceof PacketPlayOutNamedEntitySpawn) {
            if (isInWardrobe()) {
                return;
            }
        } else if (packet instanceof ClientboundPlayerChatPacket || packet instanceof ClientboundSystemChatPacket) {
            if(isInWardrobe()) return;
        }
        // Only packets that reach this line are passed to the animator handler and on to the
        // client.
        super.write(channelHandlerContext, packet, channelPromise);
    }

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object packet) throws Exception {
        if(packet instanceof PacketPlayInSteerVehicle steerVehicle) {
            handleSteer(steerVehicle);
        } else if (packet instanceof PacketPlayInHeldItemSlot heldItemSlot) {
            // Passing 0 as stateId means the -10 skip in gestureUpdateSlotsItems never applies to
            // held-slot changes.
            gestureUpdateSlotsItems(heldItemSlot.a(), 0);
        } else if(packet instanceof PacketPlayInArmAnimation) {
            if (isInWardrobe()) {
                // The swing is consumed, so the server never sees it while the wardrobe is open.
                wardrobeOpenGestureMenu();
                return;
            }
        } else if (packet instanceof PacketPlayInWindowClick windowClick) {
            if(gestureInteractCancel() && windowClick.a() == 0) return;
        } else if (packet instanceof PacketPlayInUseEntity || packet instanceof PacketPlayInUseItem || packet instanceof PacketPlayInBlockPlace
                || packet instanceof PacketPlayInBlockDig blockDig && blockDig.d() == PacketPlayInBlockDig.EnumPlayerDigType.a) {
            if (gestureInteractCancel()) return;
        }
        super.channelRead(channelHandlerContext, packet);
    }

    private void handleSteer(PacketPlayInSteerVehicle packetPlayInSteerVehicle) {
        packetPlayInSteerVehicle.a();
        packetPlayInSteerVehicle.c();
        // The jump flag reaches gestureControllerHandler as moving, and the shift flag as
        // gestureExit.
        boolean jump = packetPlayInSteerVehicle.d();
        boolean shift = packetPlayInSteerVehicle.e();
        gestureControllerHandler(jump, shift);
    }

    private boolean gestureInteractCancel() {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        // Any existing gesture model counts, whatever gesture it plays.
        return customModel != null;
    }

    private boolean gestureIsLockedSlot(int stateId) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if (customModel == null) {
            return false;
        }
        // A stateId of -10 never locks the slot, even during a gesture.
        return stateId != -10;
    }

    private void wardrobeOpenGestureMenu() {
        MagicGestures plugin = MagicGestures.getInstance();
        GestureMenu menu = plugin.getMenuLoader().getMenuById("all");
        if(menu == null) return;
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        if(playerData == null) return;
        // The menu is opened in a task run by the Bukkit scheduler, because this runs on the
        // network thread and inventories must be opened on the server thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            menu.openMenu(playerData);
        });
    }

    private boolean isInWardrobe() {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());
        // A player without loaded data is treated as not in the wardrobe.
        if(playerData == null) return false;
        return playerData.isInWardrobe();
    }

    private void hudControllerHandler(float front, float side, boolean jump, boolean shift) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerData playerData = plugin.getPlayerDataLoader().getPlayerData(getPlayer().getBukkitEntity());

        if (playerData == null) return;
        if (playerData.getEntityHud() == null) return;
        if(!playerData.isShow()) return;
        if(shift) {
            playerData.hideHud();
            return;
        }

        if(jump) return;
        playerData.getEntityHud().setDirection(front, side);
    }

    private void gestureControllerHandler(boolean moving, boolean gestureExit) {
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null) return;
        // Shift ends the gesture by destroying the model and then calling shifting; no rotation or
        // movement follows.
        if(gestureExit) {
            customModel.destroy();
            customModel.shifting();
            return;
        }
        // A gesture that cannot move only rotates its viewer and never reaches moveMounted.
        if(!customModel.getGesture().isCanMove() && customModel.getViewer() != null) {
            customModel.getViewer().rotateMounted(moving);
            return;
        }
        if(customModel.getViewer() == null) return;
        customModel.getViewer().rotateMounted(moving);

        // Rotation happens on every steer packet, but moveMounted runs only when the jump flag was
        // set.
        if(!moving) return;

        customModel.getViewer().moveMounted();
    }

    /**
     * Slots below 9 (a held hot bar slot) are used directly as the main hand index. 45 selects the
     * off hand. Slots from 36 are shifted by 36, e.g. 36 becomes 0 and 44 becomes 8; the others
     * leave the viewer as it is.
     */
    private void gestureUpdateSlotsItems(int slot, int stateId) {
        // -10 is skipped before any lookup, so a locked-slot packet never changes the viewer's
        // held item.
        if(stateId == -10) return;
        MagicGestures plugin = MagicGestures.getInstance();
        PlayerCustomModel customModel = plugin.getPlayerDataLoader().getPlayerGesture(getPlayer().getBukkitEntity());
        if(customModel == null) return;
        if(customModel.getViewer() == null) return;
        if(slot < 9) {
            customModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot);
        } else if(slot == 45) {
            customModel.getViewer().changeItemInHand(Hand.OFF_HAND, -1);
        } else if(slot >= 36) {
            customModel.getViewer().changeItemInHand(Hand.MAIN_HAND, slot-36);
        }

    }

    /**
     * Resolves entityId through getEntityAsync and spawns that entity's animator model for this
     * player only. Returns false when the entity has no model.
     */
    public boolean handlePlayerSpawn(int entityId) {
        Entity bukkitEntity = getEntityAsync(getPlayer().x(), entityId);
        PlayerModel model = PlayerAnimator.api.getModelManager().getPlayerModel(bukkitEntity);
        if(model == null) return false;
        model.spawn(getPlayer().getBukkitEntity());
        return true;
    }
}
