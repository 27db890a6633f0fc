/*
 * Abstract base for gesture menus that is also the InventoryHolder of the inventory it creates, so
 * getInventory returns that inventory. A template instance is built from an id and a ContentMenu.
 * Per-player instances come from the copy constructor, which clones the content and binds the
 * player. Subclasses provide openMenu, setItems and handleMenu. The setItem helpers write slot
 * items into the created inventory, so createInventory must run before them.
 */
package com.eldalin.magicgestures.cache.inventory;

import com.eldalin.magicgestures.MagicGestures;
import com.eldalin.magicgestures.api.data.PlayerData;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public abstract class GestureMenu implements InventoryHolder {

    private final String id;
    private final ContentMenu contentMenu;
    private PlayerData playerData;

    public GestureMenu(String id, ContentMenu contentMenu) {
        this.id = id;
        this.contentMenu = contentMenu;
    }

    public GestureMenu(PlayerData playerData, GestureMenu gestureMenu) {
        // Cloning keeps per-player title placeholders and slot changes off the shared template.
        this(gestureMenu.getId(), gestureMenu.getContentMenu().clone());
        this.playerData = playerData;
    }

    public abstract GestureMenu openMenu(PlayerData playerData);

    protected void createInventory() {
        // With a bound player the title is resolved and the inventory is opened for them; without
        // one, the inventory is only built.
        if (playerData != null) {
            contentMenu.createMenu(playerData, this);
            playerData.getPlayer().openInventory(contentMenu.getInventory());
            return;
        }
        contentMenu.createMenu(this);
    }

    /**
     * Subclasses override this to report FAVORITE.
     */
    public MenuType getMenuType() {
        return MenuType.ALL;
    }

    public abstract void handleMenu(InventoryClickEvent event);

    public abstract void setItems();


    @Override
    public Inventory getInventory() {
        return contentMenu.getInventory();
    }

    public ContentMenu getContentMenu() {
        return contentMenu;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public void setItemInMenu(Slot slot){
        if(contentMenu == null) return;
        // Slots without an item are logged and left empty rather than failing.
        if(slot.getItem() == null){
            MagicGestures.getInstance().getLogger().info("Slot: "+slot.getId()+" is Null!");
            return;
        }
        contentMenu.getInventory().setItem(slot.getId(), slot.getItem().getItemStack());
    }

    /**
     * Places the item at the given number instead of the slot's id, for slots registered under
     * several numbers.
     */
    public void setItemInMenu(Slot slot, int slotNumber){
        if(contentMenu == null) return;
        if(slot.getItem() == null){
            MagicGestures.getInstance().getLogger().info("Slot: "+slotNumber+" is Null!");
            return;
        }
        contentMenu.getInventory().setItem(slotNumber, slot.getItem().getItemStack());
    }

    public void setItemInPaginatedMenu(Slot slot, int page, int index, String endsWith){
        if(contentMenu == null) return;
        if(slot.getItem() == null){
            MagicGestures.getInstance().getLogger().info("Slot: "+slot.getId()+" is Null!");
            return;
        }
        // Items whose id lacks the suffix are fixed buttons and are placed on every page.
        if(!slot.getItem().getId().endsWith(endsWith)){
            setItemInMenu(slot);
            return;
        }
        if(slot.getItem().getItemStack() == null){
            MagicGestures.getInstance().getLogger().info("Slot: "+slot.getId()+" is Null!");
            return;
        }
        // page and index are added as integers before the suffix is appended. For example, page 1,
        // index 2 and suffix "_g" match only the id "3_g".
        if(!slot.getItem().getId().equalsIgnoreCase(page+index+endsWith)) return;
        contentMenu.getInventory().setItem(slot.getId(), slot.getItem().getItemStack());
    }

    public void removeItemMenu(int slot){
        // Setting null clears the slot.
        contentMenu.getInventory().setItem(slot, null);
    }

    public String getId() {
        return id;
    }
}
