package com.eldalin.magicgestures.libs.playeranimator.nms.v1_18_R2.entity;

import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerBone;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRenderer;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Vector3f;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.decoration.EntityArmorStand;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_18_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_18_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_18_R2.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Renders one limb of a player model as an invisible armor stand that wears the limb's item on its
 * head. The stand is never added to the world: it exists only through the packets sent to the
 * players who see the model, and every update moves it to the bone and poses its head.
 */
public class RendererImpl implements IRenderer {
    private PlayerBone bone;
    private EntityArmorStand entity;

    @Override
    public void setLimb(PlayerBone bone) {
        this.bone = bone;
        this.entity = new EntityArmorStand(EntityTypes.c, ((CraftWorld) bone.getModel().getBase().getWorld()).getHandle());
        this.entity.j(true);
    }

    @Override
    public void spawn() {
        for (Player player : bone.getModel().getSeenBy()) {
            spawn(player);
        }
    }

    /**
     * The stand is placed and posed first, so it appears where the bone is right now.
     */
    @Override
    public void spawn(Player player) {
        place();
        sendPackets(player, Arrays.asList(new PacketPlayOutSpawnEntityLiving(entity),
                new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true),
                getEquipment()));
    }

    @Override
    public void despawn() {
        for (Player player : bone.getModel().getSeenBy()) {
            despawn(player);
        }
    }

    @Override
    public void despawn(Player player) {
        sendPackets(player, List.of(new PacketPlayOutEntityDestroy(entity.ae())));
    }

    /**
     * The teleport carries the position, the metadata carries the head pose.
     */
    @Override
    public void update() {
        place();
        PacketPlayOutEntityTeleport teleport = new PacketPlayOutEntityTeleport(entity);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entity.ae(), entity.ai(), true);
        for (Player player : bone.getModel().getSeenBy()) {
            sendPackets(player, Arrays.asList(teleport, metadata));
        }
    }

    /**
     * Only item limbs take items: the right item follows the main hand, the left item the off hand,
     * and ALL both. The bone already knows the slot id (-1 for the item held), so its item is sent
     * again; other limbs ignore the call.
     */
    @Override
    public void changeItem(Hand hand, int slot) {
        ClassicLimbType type = bone.getType();
        boolean mainHand = type == ClassicLimbType.RIGHT_ITEM && hand != Hand.OFF_HAND;
        boolean offHand = type == ClassicLimbType.LEFT_ITEM && hand != Hand.MAIN_HAND;
        if (!mainHand && !offHand) return;
        PacketPlayOutEntityEquipment equipment = getEquipment();
        for (Player viewer : bone.getModel().getSeenBy()) {
            sendPackets(viewer, List.of(equipment));
        }
    }

    /**
     * Moves the stand to the bone and turns the bone's rotation (radians) into the head pose
     * (degrees).
     */
    private void place() {
        Location location = bone.getLocation();
        EulerAngle rotation = bone.getRotation();
        entity.b(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        entity.a(new Vector3f((float) Math.toDegrees(rotation.getX()), (float) Math.toDegrees(rotation.getY()),
                (float) Math.toDegrees(rotation.getZ())));
    }

    /**
     * The worn item goes in the head slot. No item gives an empty slot.
     */
    private PacketPlayOutEntityEquipment getEquipment() {
        ItemStack worn = bone.getItem();
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> slots = new ArrayList<>();
        slots.add(Pair.of(EnumItemSlot.f, worn == null ? net.minecraft.world.item.ItemStack.b : CraftItemStack.asNMSCopy(worn)));
        return new PacketPlayOutEntityEquipment(entity.ae(), slots);
    }

    private void sendPackets(Player player, List<Packet<?>> packets) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        for (Packet<?> packet : packets) {
            entityPlayer.b.a(packet);
        }
    }
}
