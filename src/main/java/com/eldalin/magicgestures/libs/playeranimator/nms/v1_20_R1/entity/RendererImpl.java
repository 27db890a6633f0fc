package com.eldalin.magicgestures.libs.playeranimator.nms.v1_20_R1.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerBone;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRenderer;
import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

/**
 * Shows one limb as an invisible armour stand wearing the limb's item on its head. The stand is
 * never added to the world: it exists only as the packets sent to the players who see the model.
 */
public class RendererImpl implements IRenderer {
    private PlayerBone limb;
    private EntityArmorStand armorStand;

    @Override
    public void setLimb(PlayerBone limb) {
        this.limb = limb;
        Location location = limb.getLocation();
        armorStand = new EntityArmorStand(EntityTypes.d, ((CraftWorld) location.getWorld()).getHandle());
        armorStand.j(true);
        place();
    }

    @Override
    public void spawn() {
        for (Player player : limb.getModel().getSeenBy()) {
            spawn(player);
        }
    }

    @Override
    public void spawn(Player player) {
        // The stand is placed first, so it appears where the bone is now. The equipment packet
        // follows the spawn, so the client already knows the stand's id.
        place();
        PacketPlayOutSpawnEntity spawn = new PacketPlayOutSpawnEntity(armorStand);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(armorStand.af(), armorStand.aj().c());
        sendPackets(player, List.of(spawn, metadata, getEquipment()));
    }

    @Override
    public void despawn() {
        for (Player player : limb.getModel().getSeenBy()) {
            despawn(player);
        }
    }

    @Override
    public void despawn(Player player) {
        sendPackets(player, List.of(new PacketPlayOutEntityDestroy(armorStand.af())));
    }

    @Override
    public void update() {
        // The position and the head pose are read from the bone again on every update.
        place();
        PacketPlayOutEntityTeleport teleport = new PacketPlayOutEntityTeleport(armorStand);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(armorStand.af(), armorStand.aj().c());
        for (Player player : limb.getModel().getSeenBy()) {
            sendPackets(player, List.of(teleport, metadata));
        }
    }

    /**
     * Only the item limbs take items: RIGHT_ITEM follows the main hand and LEFT_ITEM the off hand.
     * The bone already knows the id (-1 for the item held, else the base player's inventory
     * slot), so its item is sent again; other limbs ignore the call.
     */
    @Override
    public void changeItem(Hand hand, int slot) {
        boolean right = limb.getType() == ClassicLimbType.RIGHT_ITEM && hand != Hand.OFF_HAND;
        boolean left = limb.getType() == ClassicLimbType.LEFT_ITEM && hand != Hand.MAIN_HAND;
        if (!right && !left) return;
        PacketPlayOutEntityEquipment equipment = getEquipment();
        for (Player player : limb.getModel().getSeenBy()) {
            sendPackets(player, List.of(equipment));
        }
    }

    /**
     * Moves the stand to the bone and turns its head pose from the bone's radians to degrees.
     */
    private void place() {
        Location location = limb.getLocation();
        armorStand.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        EulerAngle rotation = limb.getRotation();
        armorStand.a(new Vector3f((float) Math.toDegrees(rotation.getX()), (float) Math.toDegrees(rotation.getY()), (float) Math.toDegrees(rotation.getZ())));
    }

    /**
     * The limb's item on the stand's head; an item limb with nothing in hand shows an empty slot.
     */
    private PacketPlayOutEntityEquipment getEquipment() {
        org.bukkit.inventory.ItemStack item = limb.getItem();
        ItemStack head = item == null ? ItemStack.b : CraftItemStack.asNMSCopy(item);
        return new PacketPlayOutEntityEquipment(armorStand.af(), List.of(Pair.of(EnumItemSlot.f, head)));
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        for (Packet<?> packet : packets) {
            ((CraftPlayer) player).getHandle().c.a(packet);
        }
    }
}
