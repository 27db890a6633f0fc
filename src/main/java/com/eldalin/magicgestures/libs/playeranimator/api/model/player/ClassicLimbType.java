package com.eldalin.magicgestures.libs.playeranimator.api.model.player;

import java.util.Locale;

import org.bukkit.util.Vector;

/**
 * The types of limb that can exist in a player model.
 * <p>
 * Items, cosmetics and the original body parts.
 */
public enum ClassicLimbType {
    /**
     * The head.
     */
    HEAD(20,20,false,false),
    /**
     * The hip.
     */
    HIP(27,27,false,false),
    /**
     * The waist.
     */
    WAIST(27,27,false,false),
    /**
     * The chest.
     */
    CHEST(27,27,false,false),
    /**
     * The right arm.
     */
    RIGHT_ARM(21,24,false,false),
    /**
     * The right forearm.
     */
    RIGHT_FOREARM(23,26,false,false),
    /**
     * The left arm.
     */
    LEFT_ARM(22,25,false,false),
    /**
     * The left forearm.
     */
    LEFT_FOREARM(23,26,false,false),
    /**
     * The right leg.
     */
    RIGHT_LEG(28,28,false,false),
    /**
     * The right foreleg.
     */
    RIGHT_FORELEG(28,28,false,false),
    /**
     * The left leg.
     */
    LEFT_LEG(28,28,false,false),
    /**
     * The left foreleg.
     */
    LEFT_FORELEG(28,28,false,false),
    /**
     * The invisible head.
     */
    INVISIBLE_HEAD(29,29,false,false),
    /**
     * The right item.
     */
    RIGHT_ITEM(-1,-1,true,false),
    /**
     * The left item.
     */
    LEFT_ITEM(-1,-1,true,true),
    /**
     * The balloon.
     */
    BALLOON(-1,-1,false,true),
    /**
     * The backpack.
     */
    BACKPACK(-1,-1,false,true),
    /**
     * The cosmetic hat.
     */
    C_HAT(-1,-1,true,true),
    /**
     * The effect.
     */
    EFFECTS(-1,-1,false,false),
    /**
     * The particle.
     */
    PARTICLE(-1,-1,false,false);

    /**
     * -1 marks limbs with no model of their own: items, cosmetics, effects and particles.
     */
    private final int modelId;
    /**
     * Differs from modelId only for the arm and forearm limbs, e.g. RIGHT_ARM uses 21 standard and
     * 24 slim.
     */
    private final int slimId;
    private final boolean isItem;
    private final boolean isCosmetic;

    /**
     * The base offset used to adjust the position of the limbs.
     */
    public static final Vector base = new Vector(0.313, -1.8520400014901162, 0d);

    /**
     * Case-insensitive lookup by constant name, e.g. "right_arm" gives RIGHT_ARM. A null name
     * throws NullPointerException.
     */
    public static ClassicLimbType get(String limb) {
        try {
            // The English locale keeps upper-casing independent of the server default, where
            // Turkish rules would turn "right_item" into a dotted-I name that matches nothing.
            return valueOf(limb.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            // Unknown names return null rather than throwing, so callers must check the result.
            return null;
        }
    }

    /**
     * @param modelId    The model id to use for the standard model.
     * @param slimId     The model id to use for the slim model.
     * @param isItem     The limb is allowed to store items.
     * @param isCosmetic The limb is a cosmetic.
     */
    ClassicLimbType(int modelId, int slimId, boolean isItem, boolean isCosmetic) {
        this.modelId = modelId;
        this.slimId = slimId;
        this.isItem = isItem;
        this.isCosmetic = isCosmetic;
    }

    /**
     * @return The model id for that limb type's projected entity.
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * @return The slim id for that limb type's projected entity.
     */
    public int getSlimId() {
        return slimId;
    }

    /**
     * @return Whether that limb can store items.
     */
    public boolean isItem() {
        return isItem;
    }

    /**
     * @return Whether that limb is a cosmetic.
     */
    public boolean isCosmetic() {
        return isCosmetic;
    }
}
