/*
 * A mutable holder for four optional item stacks: right hand, left hand, head and balloon. Any
 * slot may be null, and each setter replaces one slot without touching the others.
 */
package com.eldalin.magicgestures.api.data;

import org.bukkit.inventory.ItemStack;

public class GestureEquip {
    private ItemStack rightHand;
    private ItemStack leftHand;
    private ItemStack head;
    private ItemStack balloon;

    /**
     * Leaves every slot null, for callers that fill the slots afterwards through the setters.
     */
    public GestureEquip() {
        this(null, null, null, null);
    }

    public GestureEquip(ItemStack rightHand, ItemStack leftHand, ItemStack head, ItemStack balloon) {
        this.rightHand = rightHand;
        this.leftHand = leftHand;
        this.head = head;
        this.balloon = balloon;
    }

    public ItemStack getRightHand() {
        return rightHand;
    }

    public ItemStack getLeftHand() {
        return leftHand;
    }

    public ItemStack getHead() {
        return head;
    }

    public ItemStack getBalloon() {
        return balloon;
    }

    public void setRightHand(ItemStack rightHand) {
        this.rightHand = rightHand;
    }

    public void setLeftHand(ItemStack leftHand) {
        this.leftHand = leftHand;
    }

    public void setHead(ItemStack head) {
        this.head = head;
    }

    public void setBalloon(ItemStack balloon) {
        this.balloon = balloon;
    }
}
