/*
 * Checks on the running server how a right-arm bone, posed from the wave gesture, is shown to a
 * watching player. The bone must arrive as a spawned armour stand with its metadata and a head
 * item, and the next pose must move and turn that same stand. Two players join before all tests
 * and quit after them. Packets are read by draining the watcher's connection: once before
 * spawning, to drop earlier traffic, and again after each renderer call.
 */
package com.eldalin.magicgestures.libs.playeranimator.api.model.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldalin.magicgestures.TestServer;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationProperty;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;
import com.eldalin.magicgestures.libs.playeranimator.nms.v1_20_R1.entity.RendererImpl;

import java.util.List;

import net.minecraft.network.NetworkManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The running revision's limb renderer: an invisible armour stand wearing the limb, placed at its
 * bone and posed from the bone's rotation, as the packets a watching player gets show.
 */
class LimbRendererTest {
    @BeforeAll
    static void start() {
        TestServer.get().run("join Limbs");
        TestServer.get().run("join Watcher");
    }

    @AfterAll
    static void leave() {
        TestServer.get().run("quit Limbs");
        TestServer.get().run("quit Watcher");
    }

    /**
     * Formats a location as the spawn and teleport packets print it, so a packet's text can be
     * searched for the bone's exact position.
     */
    static String position(Location at) {
        return "x=" + at.getX() + ", y=" + at.getY() + ", z=" + at.getZ() + ", yaw=" + at.getYaw();
    }

    /**
     * Formats a head pose as metadata entry 16 prints it. Each angle is turned from radians to
     * degrees and narrowed to float, so the text matches the packet's float values.
     */
    static String headPose(EulerAngle pose) {
        return "16=(" + (float) Math.toDegrees(pose.getX()) + ", " + (float) Math.toDegrees(pose.getY()) + ", " + (float) Math.toDegrees(pose.getZ()) + ")";
    }

    @Test
    void theArmourStandIsPlacedAndPosedFromItsBone() {
        Player limbs = Bukkit.getPlayerExact("Limbs");
        Player watcher = Bukkit.getPlayerExact("Watcher");
        NetworkManager toWatcher = ((CraftPlayer) watcher).getHandle().c.a;
        // The bone belongs to a model of the Limbs player. The renderer made for it must be the
        // v1_20_R1 RendererImpl, or the packet checks below would not apply.
        PlayerBone bone = new PlayerBone(new PlayerModel(limbs), ClassicLimbType.RIGHT_ARM);
        assertTrue(bone.getRenderer() instanceof RendererImpl);
        AnimationPack pack = PlayerAnimator.api.getAnimationManager().getRegistry().get("magicgestures:gestures");
        AnimationProperty wave = new AnimationProperty(pack, pack.getAnimations().get("wave"));

        // Half a second into wave, the rotation must be non-zero. Otherwise the head pose check
        // could pass with a default pose.
        wave.update(0.5);
        bone.pose(wave, limbs.getLocation(), 90);
        assertNotEquals(EulerAngle.ZERO, bone.getRotation());
        toWatcher.drainSent();
        bone.getRenderer().spawn(watcher);
        List<String> sent = toWatcher.drainSent().stream().map(String::valueOf).toList();
        // Spawning sends exactly three packets in this order: the entity spawn, its metadata, then
        // its equipment.
        assertEquals(3, sent.size(), sent.toString());
        assertTrue(sent.get(0).startsWith("PacketPlayOutSpawnEntity{") && sent.get(0).contains("type=armor_stand"), sent.get(0));
        assertTrue(sent.get(0).contains(position(bone.getLocation())), sent.get(0));
        // invisible (flag 0x20) with the head pose in degrees
        assertTrue(sent.get(1).contains("0=32") && sent.get(1).contains(headPose(bone.getRotation())), sent.get(1));
        // The third packet equips the stand with a player head.
        assertTrue(sent.get(2).contains("(f, 1 PLAYER_HEAD"), sent.get(2));

        // The next pose moves and turns the same stand.
        wave.update(0.5);
        bone.pose(wave, limbs.getLocation(), 90);
        // update sends a teleport to the new bone location first and the new head pose second,
        // both for the stand spawned above.
        bone.getRenderer().update();
        List<String> moved = toWatcher.drainSent().stream().map(String::valueOf).toList();
        assertTrue(moved.get(0).startsWith("PacketPlayOutEntityTeleport{") && moved.get(0).contains(position(bone.getLocation())), moved.toString());
        assertTrue(moved.get(1).contains(headPose(bone.getRotation())), moved.toString());
    }
}
