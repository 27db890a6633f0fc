package com.eldalin.magicgestures.libs.playeranimator.api.model.player;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.AnimationProperty;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.animation.Animation;
import com.eldalin.magicgestures.libs.playeranimator.api.animation.pack.AnimationPack;
import com.eldalin.magicgestures.libs.playeranimator.api.exceptions.MissingAnimationsException;
import com.eldalin.magicgestures.libs.playeranimator.api.exceptions.UnknownAnimationException;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.IRangeManager;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;
import com.eldalin.magicgestures.libs.playeranimator.api.utils.ITickable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A player-shaped model of armour-stand limbs standing in for a base entity and playing
 * Blockbench animations. The first {@link #playAnimation(String)} registers it with the model
 * manager and spawns it; from then on the manager updates it every tick until
 * {@link #update(boolean)} returns false, and then despawns it.
 */
public class PlayerModel implements ITickable {
    private static final List<ClassicLimbType> LIMBS = List.of(
            ClassicLimbType.HEAD, ClassicLimbType.HIP, ClassicLimbType.WAIST, ClassicLimbType.CHEST,
            ClassicLimbType.RIGHT_ARM, ClassicLimbType.RIGHT_FOREARM, ClassicLimbType.LEFT_ARM, ClassicLimbType.LEFT_FOREARM,
            ClassicLimbType.RIGHT_LEG, ClassicLimbType.RIGHT_FORELEG, ClassicLimbType.LEFT_LEG, ClassicLimbType.LEFT_FORELEG,
            ClassicLimbType.RIGHT_ITEM, ClassicLimbType.LEFT_ITEM);
    private static final List<ClassicLimbType> ITEM_LIMBS = List.of(
            ClassicLimbType.RIGHT_ITEM, ClassicLimbType.LEFT_ITEM, ClassicLimbType.C_HAT, ClassicLimbType.BALLOON);

    private final Entity base;
    private final TextureWrapper texture;
    private final float baseYaw;
    private final IRangeManager rangeManager;
    private final List<PlayerBone> bones = new ArrayList<>();
    private final Map<ClassicLimbType, ItemStack> limbItems = new EnumMap<>(ClassicLimbType.class);
    private AnimationProperty animationProperty;
    /**
     * When true the model turns with the base; otherwise it keeps the base's yaw at creation.
     */
    protected boolean rotate;

    /**
     * A model of the player with his own skin.
     */
    public PlayerModel(Player player) {
        this(player, player);
    }

    public PlayerModel(Entity base, String url, boolean isSlim) {
        this(base, TextureWrapper.fromUrl(url, isSlim));
    }

    /**
     * A model on the base entity with the skin of the given player.
     */
    public PlayerModel(Entity base, Player skin) {
        this(base, TextureWrapper.fromPlayer(skin));
    }

    public PlayerModel(Entity base, TextureWrapper texture) {
        this.base = base;
        this.texture = texture;
        this.baseYaw = base.getLocation().getYaw();
        this.rangeManager = PlayerAnimator.api.getNms().createRangeManager(base);
        for (ClassicLimbType type : LIMBS) {
            bones.add(new PlayerBone(this, type));
        }
    }

    /**
     * Starts the animation from its beginning; the first call registers the model with the
     * model manager and spawns it.
     *
     * @param animation {@code namespace.name.animation}: the animation of the pack
     *                  {@code namespace:name}.
     * @throws UnknownAnimationException when the pack or the animation is not registered.
     * @throws MissingAnimationsException when no animation is given.
     */
    public void playAnimation(String animation) {
        nextAnimation(animation);
        if (PlayerAnimator.api.getModelManager().getPlayerModel(base) == this) return;
        showLimbItems();
        PlayerAnimator.api.getModelManager().registerModel(this);
        poseBones();
        spawn();
    }

    /**
     * Switches to the animation at once, from its beginning.
     *
     * @see #playAnimation(String)
     */
    public void nextAnimation(String animation) {
        if (animation == null) throw new MissingAnimationsException();
        String[] keys = animation.split("\\.", 3);
        if (keys.length < 3) throw new UnknownAnimationException();
        AnimationPack pack = PlayerAnimator.api.getAnimationManager().getRegistry().get(keys[0] + ":" + keys[1]);
        if (pack == null) throw new UnknownAnimationException();
        Animation anim = pack.getAnimations().get(keys[2]);
        if (anim == null) throw new UnknownAnimationException();
        this.animationProperty = new AnimationProperty(pack, anim);
        if (PlayerAnimator.api.getModelManager().getPlayerModel(base) == this) showLimbItems();
    }

    /**
     * The hook for models whose limbs show items of their own: the item for RIGHT_ITEM or
     * LEFT_ITEM (in place of what the base player holds), C_HAT or BALLOON; null for none.
     */
    protected ItemStack getLimbItem(ClassicLimbType type) {
        return null;
    }

    /**
     * Follows {@link #getLimbItem(ClassicLimbType)}: a C_HAT or BALLOON limb exists only while it
     * has an item, and a limb whose item changed is shown again to the players who see the model.
     */
    private void showLimbItems() {
        boolean shown = PlayerAnimator.api.getModelManager().getPlayerModel(base) == this;
        List<PlayerBone> changed = new ArrayList<>();
        for (ClassicLimbType type : ITEM_LIMBS) {
            ItemStack item = getLimbItem(type);
            if (Objects.equals(item, limbItems.put(type, item))) continue;
            PlayerBone bone = bones.stream().filter(b -> b.getType() == type).findFirst().orElse(null);
            if (bone != null && shown) bone.getRenderer().despawn();
            if (bone == null) bones.add(bone = new PlayerBone(this, type));
            if (item == null && !LIMBS.contains(type)) bones.remove(bone);
            else changed.add(bone);
        }
        if (!shown || changed.isEmpty()) return;
        poseBones();
        for (PlayerBone bone : changed) {
            bone.getRenderer().spawn();
        }
    }

    /**
     * @return Whether the animation playing has reached its end; a looping one at the tick it
     * starts over.
     */
    public boolean finishAnimation() {
        return animationProperty == null || animationProperty.isFinished();
    }

    public AnimationProperty getAnimationProperty() {
        return animationProperty;
    }

    /**
     * Moves the animation one tick on (when updateTime is true) and shows the new pose.
     *
     * @return Whether the model is still playing; false once a ONCE animation has passed its end.
     */
    protected boolean update(boolean updateTime) {
        if (animationProperty == null) return false;
        boolean active = !updateTime || animationProperty.update(1 / 20.0);
        poseBones();
        for (PlayerBone bone : bones) {
            bone.getRenderer().update();
        }
        return active;
    }

    /**
     * The model manager's tick.
     *
     * @return Whether the model has finished and is to be despawned.
     */
    @Override
    public boolean tick() {
        return !update(true);
    }

    private void poseBones() {
        Location location = base.getLocation();
        float yaw = rotate ? location.getYaw() : baseYaw;
        for (PlayerBone bone : bones) {
            bone.pose(animationProperty, location, yaw);
        }
    }

    /**
     * Shows the model to everyone who sees it.
     */
    public void spawn() {
        for (PlayerBone bone : bones) {
            bone.getRenderer().spawn();
        }
    }

    public void spawn(Player player) {
        for (PlayerBone bone : bones) {
            bone.getRenderer().spawn(player);
        }
    }

    /**
     * Removes the model from everyone's sight and from the model manager.
     */
    public void despawn() {
        for (PlayerBone bone : bones) {
            bone.getRenderer().despawn();
        }
        PlayerAnimator.api.getModelManager().unregisterModel(this);
    }

    public void despawn(Player player) {
        for (PlayerBone bone : bones) {
            bone.getRenderer().despawn(player);
        }
    }

    /**
     * @return The players the base entity is tracked for, and the base itself when it is a player.
     */
    public Set<Player> getSeenBy() {
        Set<Player> seenBy = new HashSet<>(rangeManager.getPlayerInRange());
        if (base instanceof Player player) seenBy.add(player);
        return seenBy;
    }

    /**
     * Shows another item in the model's hands: MAIN_HAND is the right item limb, OFF_HAND the
     * left one, ALL both.
     *
     * @param slot The inventory slot of the item, -1 for the item held.
     */
    public void changeItem(Hand hand, int slot) {
        for (PlayerBone bone : bones) {
            ClassicLimbType type = bone.getType();
            if ((type == ClassicLimbType.RIGHT_ITEM && hand != Hand.OFF_HAND) || (type == ClassicLimbType.LEFT_ITEM && hand != Hand.MAIN_HAND)) {
                bone.setItemSlot(slot);
                bone.getRenderer().changeItem(hand, slot);
            }
        }
    }

    public Entity getBase() {
        return base;
    }

    /**
     * @return The base's yaw when the model was made.
     */
    public float getBaseYaw() {
        return baseYaw;
    }

    public TextureWrapper getTexture() {
        return texture;
    }

    public boolean isSlim() {
        return texture.isSlim();
    }
}
