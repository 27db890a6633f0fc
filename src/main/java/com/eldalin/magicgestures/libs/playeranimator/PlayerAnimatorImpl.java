package com.eldalin.magicgestures.libs.playeranimator;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationManager;
import com.eldalin.magicgestures.libs.playeranimator.api.model.ModelManager;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.INMSHandler;

import org.bukkit.Bukkit;

/**
 * Picks the handler for the server's CraftBukkit revision through {@link #applyNMS()}.
 */
public abstract class PlayerAnimatorImpl extends PlayerAnimator {
    /**
     * The CraftBukkit revision, e.g. "v1_20_R1": the last part of the server class's package.
     */
    protected final String version;
    private final ModelManager modelManager = new ModelManager();
    private final AnimationManager animationManager = new AnimationManager();
    private INMSHandler nms;

    protected PlayerAnimatorImpl() {
        String serverPackage = Bukkit.getServer().getClass().getPackage().getName();
        this.version = serverPackage.substring(serverPackage.lastIndexOf('.') + 1);
        applyNMS();
    }

    /**
     * Sets the handler for {@link #version}.
     */
    protected abstract void applyNMS();

    public void setNms(INMSHandler nms) {
        this.nms = nms;
    }

    @Override
    public INMSHandler getNms() {
        return nms;
    }

    @Override
    public ModelManager getModelManager() {
        return modelManager;
    }

    @Override
    public AnimationManager getAnimationManager() {
        return animationManager;
    }
}
