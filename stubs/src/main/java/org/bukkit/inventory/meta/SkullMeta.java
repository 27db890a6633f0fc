// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): a player head's meta. The stand-in keeps the
// skin texture (base64 of the textures JSON) as a plain string that CraftItemStack maps to and from the NMS tag.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    /** Stand-in only: the texture value (base64) the head shows, or null. */
    String getStandInTexture();

    /** Stand-in only: sets the texture value (base64) the head shows. */
    void setStandInTexture(String texture);

    @Override
    SkullMeta clone();
}
