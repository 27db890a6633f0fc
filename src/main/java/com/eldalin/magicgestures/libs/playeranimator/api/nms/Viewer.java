package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import com.eldalin.magicgestures.libs.playeranimator.api.model.player.Hand;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;

import org.bukkit.entity.Player;

/**
 * A player model projector class.
 * <p>
 * Used to project player models and manipulate their animations.
 *
 */
public interface Viewer {

    /**
     * Spawns the model.
     */
    void spawn();

    /**
     * Despawns the model.
     */
    void despawn();

    /**
     * Despawns the model for the given player.
     */
    void despawn(Player player);

    /**
     * Runs the model.
     */
    void run();

    /**
     * Sets the model to project.
     *
     * @param model The model.
     */
    void setPlayerModel(PlayerModel model);

    /**
     * Moves the mounted entity.
     */
    void moveMounted();

    /**
     * This interface leaves the meaning of rotate to implementations and defines no default
     * behaviour.
     */
    void rotateMounted(boolean rotate);

    /**
     * Changes the given item in the given hand.
     *
     * @param hand The hand to put the item to.
     * @param slot The item's inventory slot, -1 for the item held.
     */
    void changeItemInHand(final Hand hand, final int slot);

    /**
     * Gets the viewer mounted entity.
     */
    Mounted getMounted();
}
