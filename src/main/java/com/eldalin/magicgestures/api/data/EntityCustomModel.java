/*
 * A player-shaped model drawn over an arbitrary entity, driving one gesture through start, idle
 * and end animations. Callers request stops through destroy(), destroyWithoutEndAnimation(),
 * instantDestroy() or changeGestureAnimation(); these only set flags, and update() acts on them on
 * later ticks once the running animation finishes. spawn() hides a living base entity, and
 * despawn() shows it again and unregisters the model from the gestures loader.
 */
package com.eldalin.magicgestures.api.data;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.ClassicLimbType;
import com.eldalin.magicgestures.libs.playeranimator.api.model.player.PlayerModel;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EntityCustomModel extends PlayerModel {
    private Gesture gesture;
    private boolean idle;
    private boolean end;
    private boolean onlyPlayer;
    private Set<Player> one;
    private Gesture nextGesture;
    private boolean changeGesture;
    private boolean instaDestroy;
    private boolean shift;
    private boolean destroy;

    public EntityCustomModel(Entity base, String url, boolean isSlim, Gesture gesture) {
        super(base, url, isSlim);
        this.gesture = gesture;
        this.idle = false;
        this.end = false;
        this.destroy = false;
        this.onlyPlayer = false;
        this.one = new HashSet<>();
    }

    public EntityCustomModel(Entity base, TextureWrapper tex, Gesture gesture) {
        super(base, tex);
        this.gesture = gesture;
        this.idle = false;
        this.end = false;
        this.destroy = false;
        this.onlyPlayer = false;
        this.one = new HashSet<>();
    }

    public EntityCustomModel(Entity base, Player player, Gesture gesture) {
        super(base, player);
        this.gesture = gesture;
        this.idle = false;
        this.end = false;
        this.destroy = false;
        this.onlyPlayer = false;
        this.one = new HashSet<>();
        this.one.add(player);
    }

    /**
     * The base is made invisible only when it is a LivingEntity, so that only the model shows;
     * rotation is switched on at every spawn.
     */
    @Override
    public void spawn() {
        super.spawn();
        if(getBase() instanceof LivingEntity livingEntity){
            livingEntity.setInvisible(true);
        }
        setRotate(true);
    }

    @Override
    public void spawn(Player player) {
        super.spawn(player);
    }

    /**
     * Reverses spawn(): a living base becomes visible again, then the entity is removed from the
     * gestures loader so it no longer counts as having a gesture.
     */
    @Override
    public void despawn() {
        MagicGestures plugin = MagicGestures.getInstance();
        super.despawn();
        if(getBase() instanceof LivingEntity livingEntity){
            livingEntity.setInvisible(false);
        }
        plugin.getGesturesLoader().removeEntityGesture(getBase());
    }

    /**
     * Checks run in a fixed order on each tick: instant destroy, falling back to idle, pending
     * gesture change, pending end animation, pending destroy. Returning true keeps the model going
     * even after the superclass reports it inactive.
     */
    @Override
    protected boolean update(boolean updateTime){
        if (this.instaDestroy) return false;
        boolean active = super.update(updateTime);
        // When the start animation has run out, the idle animation takes over; idle is then true,
        // so this branch does not fire again until calculateChangeGesture clears it.
        if(!active && !this.idle && this.gesture.getAnimationIdle() != null){
            playIdleAnimation();
            return true;
        }
        // A change is applied only once finishAnimation() returns true while end or destroy is
        // set; until then the model is kept alive.
        if(this.changeGesture){
            if(this.end && finishAnimation()){
                calculateChangeGesture();
            }
            if(this.destroy && finishAnimation()){
                calculateChangeGesture();
            }
            return true;
        }
        // With an end animation pending, the current animation is finished first, then the end
        // animation starts and end is cleared, so later ticks return the superclass result.
        if(this.end){
            if(!finishAnimation()) return true;
            playEndAnimation();
            return true;
        }
        if(this.destroy){
            return !finishAnimation();
        }
        return active;
    }

    @Override
    protected ItemStack getLimbItem(ClassicLimbType type) {
        return this.gesture.getItem(type);
    }

    public Set<Player> getSeenBy() {
        if(this.onlyPlayer)
            return one;
        return super.getSeenBy();
    }

    public void playAnimation(){
        if(this.gesture.getAnimationStart() != null){
            playAnimation(this.gesture.getAnimationStart());
        }else{
            playAnimation(this.gesture.getAnimationIdle());
            this.idle = true;
        }
    }

    public void nextAnimation(){
        if(this.gesture.getAnimationStart() != null){
            nextAnimation(this.gesture.getAnimationStart());
        }else{
            nextAnimation(this.gesture.getAnimationIdle());
            this.idle = true;
        }
    }

    public void playIdleAnimation(){
        nextAnimation(this.gesture.getAnimationIdle());
        this.idle = true;
    }

    public void playEndAnimation(){
        nextAnimation(this.gesture.getAnimationEnd());
        this.end = false;
    }

    public void changeGestureAnimation(Gesture gesture){
        this.changeGesture = true;
        this.nextGesture = gesture;
        // After a shift destroy() is ignored, so the change waits for the current animation here.
        if(this.shift) destroyWithoutEndAnimation(); else destroy();
    }

    /**
     * A null nextGesture keeps the current gesture, so the same gesture restarts from its start or
     * idle animation with every flag reset.
     */
    private void calculateChangeGesture(){
        if(this.nextGesture != null) this.gesture = this.nextGesture;
        this.nextGesture = null;
        this.changeGesture = false;
        this.idle = false;
        this.destroy = false;
        this.end = false;
        this.shift = false;
        nextAnimation();
    }

    @Override
    public void despawn(Player player) {
        super.despawn(player);
    }

    public void shifting(){
        this.shift = true;
    }

    /**
     * Requests are ignored while shifting or while a stop is already pending. A gesture with an
     * end animation sets end instead of destroy, so update() plays that animation before stopping.
     */
    public void destroy(){
        if(this.shift) return;
        if(this.destroy) return;
        if(this.end) return;
        if(this.gesture.getAnimationEnd() != null){
            this.end = true;
            return;
        }
        this.destroy = true;
    }

    /**
     * instaDestroy makes the next update() return false at once, skipping every pending animation.
     */
    public void instantDestroy(){
        this.instaDestroy = true;
        this.destroy = true;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void destroyWithoutEndAnimation(){
        this.destroy = true;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public boolean isRotate() {
        return rotate;
    }

    public void toggleRotate(){
        this.rotate = !this.rotate;
    }
}
