package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerBone;

import org.bukkit.entity.Player;

/**
 * Base interface for NMS bone renderers.
 */
public interface IRenderer {

    /**
     * Sets the bone to render.
     *
     * @param bone The bone to set.
     */
    void setLimb(PlayerBone bone);

    /**
     * Spawns the bone entities.
     */
    void spawn();

    /**
     * Spawns the bone entities for the given player.
     *
     * @param player The player watching
     */
    void spawn(Player player);

    /**
     * Despawn the bone entities.
     */
    void despawn();

    /**
     * Despawn the bone entities for the given player.
     *
     * @param player The player receiving.
     */
    void despawn(Player player);

    /**
     * Updates the position and rotation of the rendered bone.
     */
    void update();

    /**
     * Sets on which hand an item should be rendered.
     *
     * @param hand The hand to add the item to.
     * @param slot The item's inventory slot, -1 for the item held.
     */
    void changeItem(final Hand hand, final int slot);

    /**
     * Converts a rotation in degrees to its byte representation (256 steps per turn).
     */
    static byte rotByte(float rot) {
        // The int cast truncates toward zero, then the byte cast keeps the low 8 bits, so angles
        // wrap: 90 gives 64, 180 gives 128 stored as -128, and 450 gives 320, which wraps to 64.
        return (byte) (((int) (rot * 256.0F / 360.0F)));
    }

}
