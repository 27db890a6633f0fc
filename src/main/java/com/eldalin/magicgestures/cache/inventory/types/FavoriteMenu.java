/*
 * Shows a player's favorite gestures in fixed inventory positions and draws each favorite's font
 * glyph into the menu title. A configured instance acts as a template: openMenu copies its font
 * rows, icon and favorite-slot layout into a per-player instance, then calls createInventory and
 * setItems. loadItems walks the FavoriteSlot entries in map order and pairs the n-th entry with
 * the player's favorite at n, showing a placeholder where none exists. Clicks go straight to the
 * slot's action along with the shift-click state.
 */
package com.eldalin.magicgestures.cache.inventory.types;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.ActionType;
import com.eldalin.magicgestures.cache.inventory.ContentMenu;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.cache.inventory.Icon;
import com.eldalin.magicgestures.cache.inventory.Slot;
import com.eldalin.magicgestures.cache.items.Item;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.inventory.InventoryClickEvent;

public class FavoriteMenu extends GestureMenu {
    private final Map<Integer, FontRow> fontRows;
    private final Icon icon;
    private final Map<Integer, FavoriteSlot> favoriteSlots;

    public FavoriteMenu(String id, ContentMenu contentMenu, Map<Integer, FontRow> fontRows, Icon icon, Map<Integer, FavoriteSlot> favoriteSlots) {
        super(id, contentMenu);
        this.fontRows = fontRows;
        this.icon = icon;
        this.favoriteSlots = favoriteSlots;
    }

    /**
     * The given menu must be a FavoriteMenu, or the casts throw ClassCastException.
     */
    public FavoriteMenu(PlayerData playerData, GestureMenu gestureMenu) {
        super(playerData, gestureMenu);
        this.fontRows = ((FavoriteMenu) gestureMenu).fontRows;
        this.icon = ((FavoriteMenu) gestureMenu).icon;
        this.favoriteSlots = ((FavoriteMenu) gestureMenu).favoriteSlots;
    }

    @Override
    public FavoriteMenu openMenu(PlayerData playerData) {
        FavoriteMenu favoriteMenu = new FavoriteMenu(playerData, this);
        favoriteMenu.createInventory();
        favoriteMenu.setItems();
        return favoriteMenu;
    }

    @Override
    public void handleMenu(InventoryClickEvent event) {
        int inventorySlot = event.getSlot();
        Slot slot = getContentMenu().getSlot(inventorySlot);
        if(slot == null) return;
        slot.action(getPlayerData(), event.isShiftClick());
    }

    @Override
    public void setItems() {
        loadItems();
    }

    private void loadItems(){
        MagicGestures plugin = MagicGestures.getInstance();
        if(icon == null){
            plugin.getLogger().warning("You must configure the icon properly so that this inventory("+getId()+") can work without problems!");
            return;
        }
        String[] title = getContentMenu().getTitle().split(";");
        int counter = 0;
        int fontRowCounter = 0;
        FontRow fontRow = fontRows.get(fontRowCounter);
        List<TitleFont> titleFontList = new ArrayList<>();
        int favoriteSize = getPlayerData().getFavoriteGestures().size();
        for(FavoriteSlot favoriteSlot : favoriteSlots.values()){
            // The running counter, not the slot id, selects the favorite, so the n-th entry in
            // iteration order shows favorite n.
            Gesture gesture = getPlayerData().getFavoriteGestures().get(counter);
            boolean changeRow = false;
            // Empty favorites add no glyph and do not trigger a row change. Because counter still
            // advances for them, later favorites keep their positions.
            if(gesture != null) {
                if(counter != 0 && counter % icon.getSlotsToNextRow() == 0){
                    fontRowCounter++;
                    fontRow = fontRows.get(fontRowCounter);
                    changeRow = true;
                }
                StringBuilder font = new StringBuilder(title[1]);
                if(changeRow && icon.getRowOffsetByRow(fontRowCounter + 1) != null){
                    font.append("_");
                    font.append(icon.getRowOffsetByRow(fontRowCounter + 1));
                    font.append("_");
                }
                if(counter != 0 && !changeRow && icon.getSlotOffsetBySlot(counter + 1) != null){
                    font.append("_");
                    font.append(icon.getSlotOffsetBySlot(counter + 1));
                    font.append("_");
                }
                if(gesture.getFont() != null)
                    font.append(gesture.getFont());
                // A missing font row drops the glyph but still creates the slot.
                if(fontRow != null)
                    titleFontList.add(new TitleFont(fontRow.getFontRow(), font));
            }
            counter++;
            Item template = plugin.getMenuLoader().getItemById("favorites_template");
            // The template's item stack is cloned, so each slot's placeholder text does not alter
            // the shared template.
            Item item = new Item(template.getId(), template.getItemStack().clone());
            if(gesture == null){
                item.setPlaceholder(plugin.getMessages().getString("menu.gesture-none"));
            }else {
                item.setPlaceholder(gesture);
            }
            // The slot number -1 is replaced by the slot list passed to addSlot, which puts this
            // one Slot at every listed position.
            Slot menuSlot = new Slot(-1, item, "", ActionType.PLAY_GESTURE, gesture);
            // The favorite index is the slot id minus one, capped at the favorite count. With 2
            // favorites, slot id 1 gives 0 and id 5 gives 2.
            menuSlot.setFavoriteIndex(Math.min(favoriteSize, favoriteSlot.getId() - 1));
            getContentMenu().addSlot(menuSlot, favoriteSlot.getSlots());
        }
        // Each slot is placed at the inventory position it is keyed under, so a FavoriteSlot with
        // several positions fills all of them.
        for(Map.Entry<Integer, Slot> slotMenu : getContentMenu().getSlots().entrySet()){
            setItemInMenu(slotMenu.getValue(), slotMenu.getKey());
        }

        plugin.getPlayerAnimator().getNms().fontTitleMenu(getPlayerData().getPlayer(), titleFontList, title[0]);
    }
}
