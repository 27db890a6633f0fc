/*
 * Describes one menu button: its item, permission, sound, action type, optional gesture, and an
 * optional favourite position. The shorter constructors set the permission to an empty string. The
 * shift-aware action overload handles plain and shift clicks. The single-argument overload either
 * stores the gesture as a favourite, when a favourite index is set, or plays it.
 */
package com.eldalin.magicgestures.cache.inventory;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;
import com.eldalin.magicgestures.cache.items.Item;

public class Slot {
    private final int id;
    private final Item item;
    private final String permission;
    private final String sound;
    private final ActionType actionType;
    private final Gesture selectGesture;
    /**
     * -1 means the slot has no favourite position; the favourite branches in both action methods
     * check for it.
     */
    private int favoriteIndex = -1;

    public Slot(int id, Item item, String sound, ActionType actionType) {
        // No gesture, so isSlotGesture is false and PLAY_GESTURE returns at once.
        this(id, item, "", sound, actionType, null);
    }

    public Slot(int id, Item item, String sound, ActionType actionType, Gesture selectGesture) {
        this(id, item, "", sound, actionType, selectGesture);
    }

    public Slot(int id, Item item, String permission, String sound, ActionType actionType, Gesture selectGesture) {
        this.id = id;
        this.item = item;
        this.permission = permission;
        this.sound = sound;
        this.actionType = actionType;
        this.selectGesture = selectGesture;
    }

    public void setFavoriteIndex(int favoriteIndex) {
        this.favoriteIndex = favoriteIndex;
    }

    public void action(PlayerData playerData, boolean shift) {
        MagicGestures plugin = MagicGestures.getInstance();
        if (!shift) {
            // On a plain click only PLAY_GESTURE, VIEW_ALL and CLOSE_MENU do anything; the other
            // action types fall through the switch.
            switch (actionType) {
                case PLAY_GESTURE:
                    if (selectGesture == null) return;
                    // The inventory closes before the ground check, so a refused gesture still
                    // leaves the menu closed.
                    playerData.getPlayer().closeInventory();
                    // A player in the air is refused unless hasPlayerGesture reports true for
                    // them.
                    if (!playerData.getPlayer().isOnGround() && !plugin.getPlayerDataLoader().hasPlayerGesture(playerData.getPlayer())) {
                        playerData.getPlayer().sendMessage(plugin.getMessage("gesture.not-on-ground"));
                        return;
                    }
                    plugin.getPlayerDataLoader().getOrAddPlayerGesture(playerData, selectGesture);
                    break;
                case VIEW_ALL:
                    // Works only if the menu registered as "all" is an AllGesturesMenu; otherwise
                    // the click does nothing.
                    GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("all");
                    if (gestureMenu instanceof AllGesturesMenu) {
                        AllGesturesMenu gesturesMenu = (AllGesturesMenu) gestureMenu;
                        gesturesMenu.openMenuFilterPlayerGestures(playerData);
                    }
                    break;
                case CLOSE_MENU:
                    playerData.getPlayer().closeInventory();
                    break;
            }
            return;
        }
        // On a shift click, PLAY_GESTURE falls through to GESTURE_TO_FAVORITE. Both need a
        // favourite index, or nothing happens.
        switch (actionType) {
            case PLAY_GESTURE:
            case GESTURE_TO_FAVORITE:
                if (favoriteIndex == -1) return;
                GestureMenu gestureMenu = plugin.getMenuLoader().getMenuById("all");
                if (gestureMenu instanceof AllGesturesMenu) {
                    AllGesturesMenu allGesturesMenu = (AllGesturesMenu) gestureMenu;
                    // Passes the favourite position on, so the all-gestures menu knows which
                    // favourite place to fill.
                    allGesturesMenu.openMenuWithFavorite(playerData, favoriteIndex);
                }
                break;
            case VIEW_ALL:
                gestureMenu = plugin.getMenuLoader().getMenuById("all");
                if (gestureMenu instanceof AllGesturesMenu) {
                    AllGesturesMenu gesturesMenu = (AllGesturesMenu) gestureMenu;
                    gesturesMenu.openMenuFilterPlayerGestures(playerData);
                }
                break;
            case CLOSE_MENU:
                playerData.getPlayer().closeInventory();
                break;
        }
    }

    private void gestureToFavorite() {

    }

    public void action(PlayerData playerData) {
        MagicGestures plugin = MagicGestures.getInstance();
        switch (actionType) {
            case PLAY_GESTURE:
                if (selectGesture == null) return;
                // With a favourite index set, the slot is in pick-a-favourite mode. The gesture is
                // stored at that index and the favourite menu reopens instead of playing it.
                if (favoriteIndex != -1) {
                    playerData.addFavoriteGesture(favoriteIndex, selectGesture);
                    plugin.getMenuLoader().getMenuById("favorite").openMenu(playerData);
                    return;
                }
                playerData.getPlayer().closeInventory();
                // Same ground rule as the plain-click branch of the shift-aware overload.
                if (!playerData.getPlayer().isOnGround() && !plugin.getPlayerDataLoader().hasPlayerGesture(playerData.getPlayer())) {
                    playerData.getPlayer().sendMessage(plugin.getMessage("gesture.not-on-ground"));
                    return;
                }
                plugin.getPlayerDataLoader().getOrAddPlayerGesture(playerData, selectGesture);
                break;
            // Every other action type does nothing in this overload.
            case CLOSE_MENU:
                playerData.getPlayer().closeInventory();
                break;
        }
    }

    public int getId() {
        return id;
    }

    public Item getItem() {
        return item;
    }

    public String getPermission() {
        return permission;
    }

    public String getSound() {
        return sound;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Gesture getSelectGesture() {
        return selectGesture;
    }

    public boolean isSlotGesture() {
        return selectGesture != null;
    }
}
