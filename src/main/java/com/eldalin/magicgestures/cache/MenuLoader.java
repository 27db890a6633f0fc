/*
 * Reads the menu configuration into two in-memory lookups: item templates under "items" keyed by
 * their id, and gesture menus under "menus" keyed by menu id. loadMenus clears and refills both
 * maps, so it serves both the first load in the constructor and any later reload. Items are read
 * first because each menu slot resolves its item through getItemById. Each menu entry gathers its
 * title, size, type, paging slots, favorite slots, font rows, icon offsets and clickable slots
 * into locals. It is then wrapped in a ContentMenu and stored as an AllGesturesMenu or
 * FavoriteMenu depending on its type.
 */
package com.eldalin.magicgestures.cache;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.cache.inventory.ActionType;
import com.eldalin.magicgestures.cache.inventory.ContentMenu;
import com.eldalin.magicgestures.cache.inventory.GestureMenu;
import com.eldalin.magicgestures.cache.inventory.Icon;
import com.eldalin.magicgestures.cache.inventory.MenuType;
import com.eldalin.magicgestures.cache.inventory.Slot;
import com.eldalin.magicgestures.cache.inventory.offset.Offset;
import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;
import com.eldalin.magicgestures.cache.inventory.types.FavoriteMenu;
import com.eldalin.magicgestures.cache.inventory.types.FavoriteSlot;
import com.eldalin.magicgestures.cache.inventory.types.FontRow;
import com.eldalin.magicgestures.cache.items.Item;
import com.eldalin.magicgestures.files.FileCreator;
import com.eldalin.magicgestures.providers.PlaceholderAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MenuLoader {
    private final MagicGestures plugin;
    /**
     * Menu id to built menu; refilled on every loadMenus and returned live by getGestureMenus.
     */
    private Map<String, GestureMenu> gestureMenus;
    /**
     * Item id to template, filled before the menus so menu slots can look items up by id.
     */
    private Map<String, Item> items;

    public MenuLoader() {
        plugin = MagicGestures.getInstance();
        this.gestureMenus = new HashMap<>();
        this.items = new HashMap<>();
        // Loading here means the plugin's menu file must already be available when this loader is
        // created.
        loadMenus();
    }

    public void loadMenus() {
        // Both maps are emptied so entries removed from the file do not survive a reload.
        this.gestureMenus.clear();
        this.items.clear();
        FileCreator menu = plugin.getFileMenu();
        if(menu.contains("items")) {
            for (String itemKey : menu.getConfigurationSection("items").getKeys(false)) {
                ItemStack itemStack = menu.getItemNonSerializable("items", itemKey);
                // Items with an unavailable lore get the two-lore Item variant, and the available
                // lore is read from its sibling key whether or not that key exists; either branch
                // drops an item whose ItemStack could not be built.
                if(menu.contains("items." + itemKey + ".lore.unavailable")) {
                    List<String> unavailableLore = menu.getStringList("items." + itemKey + ".lore.unavailable");
                    List<String> availableLore = menu.getStringList("items." + itemKey + ".lore.available");
                    if(itemStack == null)
                        continue;
                    items.put(itemKey, new Item(itemKey, itemStack, unavailableLore, availableLore));
                    continue;
                }
                if(itemStack == null)
                    continue;
                items.put(itemKey, new Item(itemKey, itemStack));
            }
        }
        if(menu.contains("menus")) {
            for (String menuKey : menu.getConfigurationSection("menus").getKeys(false)) {
                // Per-menu defaults: a menu with no rows key gets 4 rows, and start and end slots
                // default to 0; the collections start empty so the menu constructors never receive
                // null for them.
                String title = null;
                int rows = 4;
                Icon icon = null;
                MenuType menuType = null;
                int startSlot = 0;
                int endSlot = 0;
                Set<Integer> backButton = new HashSet<>();
                Set<Integer> nextButton = new HashSet<>();
                List<Integer> slotsUnavailable = new ArrayList<>();
                Map<Integer, FontRow> fontRows = new HashMap<>();
                Map<Integer, FavoriteSlot> favoriteSlots = new LinkedHashMap<>();
                Map<Integer, Slot> slots = new HashMap<Integer, Slot>();
                if(menu.contains("menus." + menuKey + ".title")) {
                    title = menu.getString("menus." + menuKey + ".title");
                    PlaceholderAPI placeholderAPI = plugin.getPlaceholderAPI();
                    // Placeholders in the title are resolved once, here at load time, with no
                    // player passed, and only when the placeholder provider is present.
                    if(placeholderAPI != null && placeholderAPI.containsPlaceholders(title))
                        title = plugin.getPlaceholderAPI().setPlaceholders(null, title);
                }
                if(menu.contains("menus." + menuKey + ".rows")) rows = menu.getInt("menus." + menuKey + ".rows");
                if(menu.contains("menus." + menuKey + ".type")) {
                    try {
                        String type = menu.getString("menus." + menuKey + ".type");
                        // The type is matched case-insensitively, so "favorite" selects FAVORITE;
                        // an unknown name makes valueOf throw, and the whole menu is skipped with
                        // a warning.
                        menuType = MenuType.valueOf(type.toUpperCase());
                    } catch (IllegalArgumentException exception) {
                        plugin.getLogger().warning("Menu Type in '" + menuKey + "' Not found.");
                        continue;
                    }
                }
                // A menu with no type key is skipped without any warning.
                if(menuType == null) continue;
                if(menu.contains("menus." + menuKey + ".start-slot")) startSlot = menu.getInt("menus." + menuKey + ".start-slot");
                if(menu.contains("menus." + menuKey + ".end-slot")) endSlot = menu.getInt("menus." + menuKey + ".end-slot");
                if(menu.contains("menus." + menuKey + ".back-button-slot"))
                    backButton = menu.getIntegerSet("menus." + menuKey + ".back-button-slot");
                if(menu.contains("menus." + menuKey + ".next-button-slot"))
                    nextButton = menu.getIntegerSet("menus." + menuKey + ".next-button-slot");
                if(menu.contains("menus." + menuKey + ".unavailable-slots"))
                    slotsUnavailable = menu.getIntegerList("menus." + menuKey + ".unavailable-slots");
                if(menu.contains("menus." + menuKey + ".slots")) {
                    for (String slotKey : menu.getConfigurationSection("menus." + menuKey + ".slots").getKeys(false)) {
                        // Each key under slots must be an integer string; it becomes the favorite
                        // slot number and its value the array of slots tied to it, kept in the
                        // order read by the LinkedHashMap.
                        int slotToNumber = Integer.parseInt(slotKey);
                        int[] arraySlots = menu.getIntegerArray("menus." + menuKey + ".slots." + slotKey);
                        favoriteSlots.put(slotToNumber, new FavoriteSlot(slotToNumber, arraySlots));
                    }
                }
                if(menu.contains("menus." + menuKey + ".font_path")) {
                    String fonts = menu.getString("menus." + menuKey + ".font_path");
                    int i = 0;
                    // Font rows are numbered by their position in the semicolon-separated string,
                    // so "a;b;c" gives rows 0, 1 and 2.
                    for (String font : fonts.split(";")) {
                        fontRows.put(i, new FontRow(font));
                        i++;
                    }
                }
                if(menu.contains("menus." + menuKey + ".icon")) {
                    // Without slots_next_row the icon uses 3.
                    int iconRows = menu.getInt("menus." + menuKey + ".icon.slots_next_row", 3);
                    Offset rowsOffset = new Offset();
                    Offset slotsOffset = new Offset();
                    // A missing rows_offset or slots_offset section leaves that Offset empty.
                    if(menu.contains("menus." + menuKey + ".icon.rows_offset"))
                    for(String rowOffset : menu.getConfigurationSection("menus." + menuKey + ".icon.rows_offset").getKeys(false)) {
                        // An "all" key stores its value under index 0, marks the Offset as
                        // applying to all, and stops reading; keys read before it stay in the map,
                        // and any other key must be an integer string used as an index.
                        if(rowOffset.equalsIgnoreCase("all")) {
                            rowsOffset.getOffsets().put(0, menu.getString("menus." + menuKey + ".icon.rows_offset." + rowOffset));
                            rowsOffset.setAll(true);
                            break;
                        }
                        rowsOffset.getOffsets().put(Integer.parseInt(rowOffset), menu.getString("menus." + menuKey + ".icon.rows_offset." + rowOffset));
                    }
                    if(menu.contains("menus." + menuKey + ".icon.slots_offset"))
                    for(String slotOffset : menu.getConfigurationSection("menus." + menuKey + ".icon.slots_offset").getKeys(false)) {
                        // Same rules as rows_offset: "all" goes to index 0 and ends the loop.
                        if(slotOffset.equalsIgnoreCase("all")) {
                            slotsOffset.getOffsets().put(0, menu.getString("menus." + menuKey + ".icon.slots_offset." + slotOffset));
                            slotsOffset.setAll(true);
                            break;
                        }
                        slotsOffset.getOffsets().put(Integer.parseInt(slotOffset), menu.getString("menus." + menuKey + ".icon.slots_offset." + slotOffset));
                    }
                    icon = new Icon(iconRows, rowsOffset, slotsOffset);
                }
                if(menu.contains("menus." + menuKey + ".items")) {
                    for (String slotKey : menu.getConfigurationSection("menus." + menuKey + ".items").getKeys(false)) {
                        int slotToNumber = Integer.parseInt(slotKey);
                        // Items must already be loaded; an id that is not in the items map gives
                        // the slot a null item.
                        Item item = getItemById(menu.getString("menus." + menuKey + ".items." + slotKey + ".item"));
                        try {
                            // A missing or unrecognised action only drops this one slot.
                            String action = menu.getString("menus." + menuKey + ".items." + slotKey + ".action", "").toUpperCase();
                            ActionType actionType = ActionType.valueOf(action);
                            slots.put(slotToNumber, new Slot(slotToNumber, item, "", actionType));
                        } catch (IllegalArgumentException exception) {
                            plugin.getLogger().warning("Action Type not recognized in menus.yml path: menus." + menuKey + ".items." + slotKey + ".action");
                        }
                    }
                }
                // Slots whose action was not recognised are absent from this map, so those
                // positions have no Slot.
                ContentMenu contentMenu = new ContentMenu(title, rows, slots);
                // Only ALL and FAVORITE are handled here: ALL menus get the paging settings and
                // FAVORITE menus the favorite slot map, while both share the font rows and icon.
                switch (menuType) {
                    case ALL:
                        gestureMenus.put(menuKey, new AllGesturesMenu(menuKey, contentMenu, startSlot, endSlot, backButton, nextButton, slotsUnavailable, fontRows, icon));
                        break;
                    case FAVORITE:
                        gestureMenus.put(menuKey, new FavoriteMenu(menuKey, contentMenu, fontRows, icon, favoriteSlots));
                        break;
                }
            }
        }
    }

    /**
     * Returns null for an id not loaded by the last loadMenus.
     */
    public GestureMenu getMenuById(String id) {
        return gestureMenus.get(id);
    }

    public Item getItemById(String id) {
        return items.get(id);
    }

    public Map<String, GestureMenu> getGestureMenus() {
        return gestureMenus;
    }
}
