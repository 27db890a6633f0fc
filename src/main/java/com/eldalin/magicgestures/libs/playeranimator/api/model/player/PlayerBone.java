package com.eldalin.magicgestures.libs.playeranimator.api.model.player;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationProperty;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.BonePose;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRenderer;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * One limb of a player model, shown by the revision's renderer as an armour stand wearing the
 * limb on its head. Its pose is the Blockbench bone named like the limb type in lower case.
 */
public class PlayerBone {
    private final PlayerModel model;
    private final ClassicLimbType type;
    private final IRenderer renderer;
    private Location location;
    private EulerAngle rotation = EulerAngle.ZERO;
    private ItemStack head;
    private int itemSlot = -1;

    PlayerBone(PlayerModel model, ClassicLimbType type) {
        this.model = model;
        this.type = type;
        this.location = model.getBase().getLocation();
        this.renderer = PlayerAnimator.api.getNms().createRenderer();
        this.renderer.setLimb(this);
    }

    /**
     * Places the limb: the bone's pivot, plus the limb base offset, turned by the yaw around the
     * base location.
     */
    void pose(AnimationProperty property, Location base, float yaw) {
        BonePose pose = property.getPack().getPose(type.name().toLowerCase(Locale.ENGLISH), property.getAnimation(), property.getTime());
        Vector offset = new Vector(pose.position()[0], pose.position()[1], pose.position()[2]).add(ClassicLimbType.base);
        double radians = Math.toRadians(yaw);
        double x = offset.getX() * Math.cos(radians) - offset.getZ() * Math.sin(radians);
        double z = offset.getX() * Math.sin(radians) + offset.getZ() * Math.cos(radians);
        this.location = new Location(base.getWorld(), base.getX() + x, base.getY() + offset.getY(), base.getZ() + z, yaw, 0);
        this.rotation = new EulerAngle(pose.rotation()[0], pose.rotation()[1], pose.rotation()[2]);
    }

    IRenderer getRenderer() {
        return renderer;
    }

    void setItemSlot(int itemSlot) {
        this.itemSlot = itemSlot;
    }

    public ClassicLimbType getType() {
        return type;
    }

    public PlayerModel getModel() {
        return model;
    }

    /**
     * @return Where the limb's armour stand stands, facing the model's yaw.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * @return The armour stand's head pose in radians.
     */
    public EulerAngle getRotation() {
        return rotation;
    }

    /**
     * @return The item the model gives the limb, if any; else for a body limb, a player head with
     * the model's skin and the limb's custom model data (its slim id for slim skins); for an item
     * limb, the item the base player holds in that hand (or in the slot last given to changeItem),
     * null when he holds nothing.
     */
    public ItemStack getItem() {
        ItemStack limbItem = model.getLimbItem(type);
        if (limbItem != null) return limbItem;
        if (type.isItem()) {
            if (!(model.getBase() instanceof Player player)) return null;
            ItemStack item;
            if (itemSlot != -1) {
                item = player.getInventory().getItem(itemSlot);
            } else if (type == ClassicLimbType.RIGHT_ITEM) {
                item = player.getEquipment().getItemInMainHand();
            } else {
                item = player.getEquipment().getItemInOffHand();
            }
            return item == null || item.getType().isAir() ? null : item;
        }
        if (head == null) {
            ItemStack skull = PlayerAnimator.api.getNms().setSkullTexture(new ItemStack(Material.PLAYER_HEAD), model.getTexture());
            ItemMeta meta = skull.getItemMeta();
            meta.setCustomModelData(model.isSlim() ? type.getSlimId() : type.getModelId());
            skull.setItemMeta(meta);
            head = skull;
        }
        return head;
    }
}
