package com.eldalin.magicgestures.libs.playeranimator.api;

import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationManager;
import com.eldalin.magicgestures.libs.playeranimator.api.model.ModelManager;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;

import org.bukkit.entity.Player;

/**
 * The animation library's entry point.
 */
public abstract class PlayerAnimator {
    /**
     * The running instance.
     */
    public static PlayerAnimator api;

    /**
     * @return The handler of the server's revision, or null when the revision is not supported.
     */
    public abstract INMSHandler getNms();

    public abstract ModelManager getModelManager();

    public abstract AnimationManager getAnimationManager();

    public void injectPlayer(Player player) {
        getNms().injectPlayer(player);
    }

    public void removePlayer(Player player) {
        getNms().removePlayer(player);
    }
}
