// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftMetaItem): an item's meta as plain fields.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    CraftMetaItem(CraftMetaItem meta) {
        if (meta != null) {
            displayName = meta.displayName;
            lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
            customModelData = meta.customModelData;
            enchantments = new LinkedHashMap<>(meta.enchantments);
        }
    }

    /** A meta of the class the material uses (SkullMeta for PLAYER_HEAD), with the common fields of from. */
    public static ItemMeta forType(Material type, ItemMeta from) {
        CraftMetaItem base = from instanceof CraftMetaItem m ? m : null;
        if (type == Material.PLAYER_HEAD) {
            CraftMetaSkull skull = new CraftMetaSkull(base);
            if (from instanceof SkullMeta s) {
                skull.setStandInTexture(s.getStandInTexture());
            }
            return skull;
        }
        return new CraftMetaItem(base);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        // ignoreRestrictions has no effect here and any level is stored, whereas CraftBukkit
        // stores a level outside the enchantment's start-to-max range only when it is true.
        Integer old = enchantments.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchantments = new LinkedHashMap<>(enchantments);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && Objects.equals(customModelData, m.customModelData)
                && enchantments.equals(m.enchantments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, enchantments);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("meta{");
        if (displayName != null) {
            s.append("display-name=").append(displayName).append(", ");
        }
        if (lore != null) {
            s.append("lore=").append(lore).append(", ");
        }
        if (customModelData != null) {
            s.append("custom-model-data=").append(customModelData).append(", ");
        }
        if (!enchantments.isEmpty()) {
            s.append("enchants=").append(enchantments.keySet().stream().map(Enchantment::getName).toList()).append(", ");
        }
        if (s.length() > 5) {
            s.setLength(s.length() - 2);
        }
        return s.append('}').toString();
    }
}
