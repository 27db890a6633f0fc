/*
 * Builds a paged inventory of every gesture that has a display name, optionally only those the
 * player has permission for, and draws each gesture's font glyph into the menu title. A configured
 * instance serves as a template: openMenu and its variants copy its font rows and icon into a new
 * per-player instance, then call createInventory before setItems. loadItems clears the old gesture
 * slots, adds the back and next buttons, fills the page's slots while stepping over unavailable
 * ones, and sends the assembled title. handleMenu turns back and next clicks into page changes
 * that rebuild the inventory, and passes every other click to the slot's action.
 */
package com.eldalin.magicgestures.cache.inventory.types;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.Gesture;
import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.ActionType;
import com.eldalin.magicgestures.cache.inventory.ContentMenu;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.cache.inventory.Icon;
import com.eldalin.magicgestures.cache.inventory.PaginatedMenu;
import com.eldalin.magicgestures.cache.inventory.Slot;
import com.eldalin.magicgestures.cache.items.Item;
import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.inventory.InventoryClickEvent;

public class AllGesturesMenu extends PaginatedMenu {
    private final Map<Integer, FontRow> fontRows;
    private final Icon icon;
    /**
     * True restricts the list to gestures the viewing player has permission for.
     */
    private boolean gesturesPlayer;
    /**
     * Pending favorite position handed to gesture slots, with -1 meaning none.
     */
    private int favoriteIndex = -1;
    /**
     * Count of gestures in the current filtered list, refreshed on every load and checked by the
     * next-page click.
     */
    private int gesturesShown;

    public AllGesturesMenu(String id, ContentMenu contentMenu, Map<Integer, FontRow> fontRows, Icon icon) {
        super(id, contentMenu);
        this.fontRows = fontRows;
        this.icon = icon;
    }

    public AllGesturesMenu(String id, ContentMenu contentMenu, int startSlot, int endSlot, Set<Integer> backSlot, Set<Integer> nextSlot, List<Integer> slotsUnavailable, Map<Integer, FontRow> fontRows, Icon icon) {
        super(id, contentMenu, startSlot, endSlot, backSlot, nextSlot, slotsUnavailable);
        this.fontRows = fontRows;
        this.icon = icon;
    }

    /**
     * The given menu must be an AllGesturesMenu, or the casts throw ClassCastException.
     */
    public AllGesturesMenu(PlayerData playerData, GestureMenu menu, boolean gesturesPlayer) {
        super(playerData, menu);
        this.fontRows = ((AllGesturesMenu) menu).fontRows;
        this.icon = ((AllGesturesMenu) menu).icon;
        this.gesturesPlayer = gesturesPlayer;
    }

    /**
     * Opens the permission-filtered list and carries a favorite position, so a played gesture can
     * be tied to that favorite.
     */
    public AllGesturesMenu openMenuWithFavorite(PlayerData playerData, int favoriteIndex){
        AllGesturesMenu allGesturesMenu = new AllGesturesMenu(playerData, this, true);
        allGesturesMenu.setFavoriteIndex(favoriteIndex);
        allGesturesMenu.createInventory();
        allGesturesMenu.setItems();
        return allGesturesMenu;
    }

    public AllGesturesMenu openMenuFilterPlayerGestures(PlayerData playerData){
        AllGesturesMenu allGesturesMenu = new AllGesturesMenu(playerData, this, true);
        allGesturesMenu.createInventory();
        allGesturesMenu.setItems();
        return allGesturesMenu;
    }

    @Override
    public AllGesturesMenu openMenu(PlayerData playerData) {
        AllGesturesMenu allGesturesMenu = new AllGesturesMenu(playerData, this, false);
        allGesturesMenu.createInventory();
        allGesturesMenu.setItems();
        return allGesturesMenu;
    }

    @Override
    public void handleMenu(InventoryClickEvent event) {
        int inventorySlot = event.getSlot();
        Slot slot = getContentMenu().getSlot(inventorySlot);
        if(slot == null) return;
        if(getBackSlot().contains(slot.getId())){
            // A back click on the first page does nothing.
            if(page == 0) return;
            page--;
            createInventory();
            setItems();
            return;
        }

        if(getNextSlot().contains(slot.getId())){
            // index still holds the last gesture position reached by loadItems, so no page is
            // added once that is the final gesture the list shows.
            if(index + 1 >= gesturesShown) return;
            page++;
            createInventory();
            setItems();
            return;
        }

        // The pending index reaches the clicked slot once and is then cleared, so pages loaded
        // later no longer stamp it on their new slots.
        if(slot.getActionType() == ActionType.PLAY_GESTURE && favoriteIndex != -1){
            slot.setFavoriteIndex(favoriteIndex);
            favoriteIndex = -1;
        }

        slot.action(getPlayerData());
    }

    @Override
    public void setItems() {
        loadItems();
    }

    private void loadItems(){
        MagicGestures plugin = MagicGestures.getInstance();
        if(icon == null){
            // Nothing is loaded and no title is sent until an icon is configured.
            plugin.getLogger().warning("You must configure the icon properly so that this inventory("+getId()+") can work without problems!");
            return;
        }
        // The previous page's gesture slots go, so an empty cell of a shorter page plays nothing.
        getContentMenu().getSlots().values().removeIf(slot -> slot.getItem() != null && slot.getItem().getId().endsWith("_gesture"));
        if(!getBackSlot().isEmpty()){
            for (int slot : getBackSlot()){
                getContentMenu().addSlot(new Slot(slot, plugin.getMenuLoader().getItemById("back_template"), "", ActionType.BACK_MENU));
            }
        }

        List<Gesture> gestures = new ArrayList<>();
        if(this.gesturesPlayer){
            for(Gesture gesture : plugin.getGesturesLoader().getGestures().values()){
                if(gesture.getDisplayName() == null || gesture.getDisplayName().isEmpty()) continue;
                if(!gesture.hasPermission(getPlayerData().getPlayer())) continue;
                gestures.add(gesture);
            }
        }else{
            for(Gesture gesture : plugin.getGesturesLoader().getGestures().values()){
                if(gesture.getDisplayName() == null || gesture.getDisplayName().isEmpty()) continue;
                gestures.add(gesture);
            }
        }
        // Holds the size of the filtered list, so the next-page check works on what this player
        // sees.
        gesturesShown = gestures.size();
        // The title must contain a ';'. The part before it is the plain title, and the part after
        // it starts each glyph string.
        String[] title = getContentMenu().getTitle().split(";");
        List<TitleFont> titleFontList = new ArrayList<>();
        int fontRowCounter = 0;
        FontRow fontRow = fontRows.get(fontRowCounter);
        int counter = 0;
        if(!gestures.isEmpty()){
            int skippedSlots = 0;
            for (int i = 0; i < getMaxItemsPerPage(); i++){
                // Absolute position in the gesture list; for example, with 21 items per page, page
                // 2 and i 0 give 42. The loop stops at the end of the list, so the last page can
                // be short.
                index = getMaxItemsPerPage() * page + i;
                if(index >= gestures.size()) {
                    break;
                }
                Gesture gesture = gestures.get(index);
                // skippedSlots accumulates, so every later gesture shifts too. With start slot 10
                // and slot 12 unavailable, i 2 lands on 13 and i 3 on 14.
                int slot = getStartSlot() + i + skippedSlots;
                if (gesture == null) continue;
                // move past slots that cannot hold a gesture item
                while (slotsUnavailable.contains(slot)){
                    slot = slot + 1;
                    skippedSlots++;
                }
                boolean changeRow = false;
                // counter counts gestures placed on this page. Every slotsToNextRow gestures the
                // title moves to the next font row; with 7 per row, the eighth gesture (counter 7)
                // uses row 1.
                if(counter != 0 && counter % icon.getSlotsToNextRow() == 0){
                    fontRowCounter++;
                    fontRow = fontRows.get(fontRowCounter);
                    changeRow = true;
                }
                // Without a font row for the current row, the gesture gets neither a title glyph
                // nor a slot, and counter is not advanced.
                if(fontRow == null) continue;
                StringBuilder font = new StringBuilder(title[1]);
                // Row offsets are looked up by one-based row number and are added only to the
                // first gesture of a new row, wrapped as _offset_.
                if(changeRow && icon.getRowOffsetByRow(fontRowCounter + 1) != null){
                    font.append("_");
                    font.append(icon.getRowOffsetByRow(fontRowCounter + 1));
                    font.append("_");
                }
                // Slot offsets use the gesture's one-based position on the page and are skipped
                // for the first gesture and for row starts.
                if(counter != 0 && !changeRow && icon.getSlotOffsetBySlot(counter + 1) != null){
                    font.append("_");
                    font.append(icon.getSlotOffsetBySlot(counter + 1));
                    font.append("_");
                }
                font.append(gesture.getFont());
                titleFontList.add(new TitleFont(fontRow.getFontRow(), font));
                counter++;
                Item template = plugin.getMenuLoader().getItemById("gestures_template");
                // The id ends in _gesture, so the cleanup at the start of loadItems removes this
                // slot on the next load.
                Item item = template.getCopy(getPage() + index + "_gesture");
                item.setPlaceholder(getPlayerData().getPlayer(), gesture);
                Slot menuSlot = new Slot(slot, item, "", ActionType.PLAY_GESTURE, gesture);
                if(favoriteIndex != -1){
                    menuSlot.setFavoriteIndex(favoriteIndex);
                }
                getContentMenu().addSlot(menuSlot);
                setItemInPaginatedMenu(menuSlot, getPage(), index, "_gesture");
            }
        }

        if(!getNextSlot().isEmpty()){
            for (int slot : getNextSlot()){
                getContentMenu().addSlot(new Slot(slot, plugin.getMenuLoader().getItemById("next_template"), "", ActionType.NEXT_PAGE));
            }
        }

        // Each slot of the content menu, including the back and next buttons just added, is placed
        // again with page and index both given as -1.
        for(Slot slotMenu : getContentMenu().getSlots().values()){
            setItemInPaginatedMenu(slotMenu, -1, -1, "_gesture");
        }

        // The title is sent after all slots exist, with the collected glyphs drawn over the plain
        // title.
        plugin.getPlayerAnimator().getNms().fontTitleMenu(getPlayerData().getPlayer(), titleFontList, title[0]);
    }

    public void setFavoriteIndex(int favoriteIndex) {
        this.favoriteIndex = favoriteIndex;
    }
}
