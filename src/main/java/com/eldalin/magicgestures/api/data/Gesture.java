package com.eldalin.magicgestures.api.data;

import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One gesture read from a gesture file. The animation references are "namespace.pack.animation"
 * strings and any of them may be null; the equipment is kept as it was read.
 */
public class Gesture {
    private final String id;
    private final String permission;
    private final String displayName;
    private final String font;
    private final String animationStart;
    private final String animationIdle;
    private final String animationEnd;
    private final boolean canMove;
    private final double moveSpeed;
    private final GestureEquip gestureEquip;

    public Gesture(String id, String permission, String displayName, String font, String animationStart, String animationIdle,
                   String animationEnd, boolean canMove, double moveSpeed, GestureEquip gestureEquip) {
        this.id = id;
        this.permission = permission;
        this.displayName = displayName;
        this.font = font;
        this.animationStart = animationStart;
        this.animationIdle = animationIdle;
        this.animationEnd = animationEnd;
        this.canMove = canMove;
        this.moveSpeed = moveSpeed;
        this.gestureEquip = gestureEquip;
    }

    /**
     * A gesture without a permission, or with an empty one, is open to everyone.
     */
    public boolean hasPermission(Player player) {
        if(permission == null || permission.isEmpty()) return true;
        return player.hasPermission(permission);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFont() {
        return font;
    }

    public String getAnimationStart() {
        return animationStart;
    }

    public String getAnimationIdle() {
        return animationIdle;
    }

    public String getAnimationEnd() {
        return animationEnd;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public double getMoveSpeed() {
        return moveSpeed;
    }

    /**
     * @return The equipment item the gesture shows on the limb: RIGHT_ITEM, LEFT_ITEM, C_HAT (the
     * head item) or BALLOON; null for an empty slot or another limb.
     */
    public ItemStack getItem(ClassicLimbType limb) {
        return switch (limb) {
            case RIGHT_ITEM -> gestureEquip.getRightHand();
            case LEFT_ITEM -> gestureEquip.getLeftHand();
            case C_HAT -> gestureEquip.getHead();
            case BALLOON -> gestureEquip.getBalloon();
            default -> null;
        };
    }
}
