/*
 * Bootstraps the shared player animator and chooses the version-specific NMS handler. initialize
 * keeps one PAInit instance in the inherited api field, records the owning plugin only if none is
 * set yet, and activates the model manager on every call. applyNMS maps the server's version key
 * to a handler class.
 */
package com.eldalin.magicgestures;

import com.eldalin.magicgestures.libs.playeranimator.PlayerAnimatorImpl;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimatorPlugin;
import com.eldalin.magicgestures.nms.v1_17_1_R1.NMSHandler_v1_17_1_R1;
import com.eldalin.magicgestures.nms.v1_17_R1.NMSHandler_v1_17_R1;
import com.eldalin.magicgestures.nms.v1_18_R1.NMSHandler_v1_18_R1;
import com.eldalin.magicgestures.nms.v1_18_R2.NMSHandler_v1_18_R2;
import com.eldalin.magicgestures.nms.v1_19_R1.NMSHandler_v1_19_R1;
import com.eldalin.magicgestures.nms.v1_19_R1_2.NMSHandler_v1_19_R1_2;
import com.eldalin.magicgestures.nms.v1_19_R2.NMSHandler_v1_19_R2;
import com.eldalin.magicgestures.nms.v1_19_R3.NMSHandler_v1_19_R3;
import com.eldalin.magicgestures.nms.v1_20_R1.NMSHandler_v1_20_R1;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class PAInit extends PlayerAnimatorImpl {

    /**
     * Repeated calls reuse the same instance but still call activate again.
     */
    public static PlayerAnimator initialize(JavaPlugin plugin){
        if (api == null) {
            api = new PAInit();
        }

        if (PlayerAnimatorPlugin.plugin == null) {
            PlayerAnimatorPlugin.plugin = plugin;
        }

        api.getModelManager().activate();
        return api;
    }

    @Override
    protected void applyNMS() {
        // A version key not listed here leaves no handler set.
        switch (version) {
            case "v1_17_R1" -> {
                // 1.17 and 1.17.1 share the v1_17_R1 key, so the Bukkit version string tells them
                // apart.
                if (Bukkit.getBukkitVersion().contains("1.17.1")) {
                    this.setNms(new NMSHandler_v1_17_1_R1());
                    return;
                }
                this.setNms(new NMSHandler_v1_17_R1());
            }
            case "v1_18_R1" -> {
                this.setNms(new NMSHandler_v1_18_R1());
            }
            case "v1_18_R2" -> {
                this.setNms(new NMSHandler_v1_18_R2());
            }
            case "v1_19_R1" -> {
                // Only the exact 1.19 release string gets the first handler; any other v1_19_R1
                // build gets the _2 handler.
                if ("1.19-R0.1-SNAPSHOT".equals(Bukkit.getBukkitVersion())) {
                    this.setNms(new NMSHandler_v1_19_R1());
                    return;
                }
                this.setNms(new NMSHandler_v1_19_R1_2());
            }
            case "v1_19_R2" -> {
                this.setNms(new NMSHandler_v1_19_R2());
            }
            case "v1_19_R3" -> {
                this.setNms(new NMSHandler_v1_19_R3());
            }
            case "v1_20_R1" -> {
                this.setNms(new NMSHandler_v1_20_R1());
            }
        }
    }
}
