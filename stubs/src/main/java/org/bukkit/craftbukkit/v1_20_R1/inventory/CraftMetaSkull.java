// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.inventory.CraftMetaSkull): a head's meta with its texture.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import java.util.Objects;

import org.bukkit.inventory.meta.SkullMeta;

/**
 * Holds the head's texture as a bare string, unlike CraftBukkit, whose skull meta keeps a player
 * profile.
 */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private String texture;

    CraftMetaSkull(CraftMetaItem meta) {
        super(meta);
    }

    @Override
    public String getStandInTexture() {
        return texture;
    }

    @Override
    public void setStandInTexture(String texture) {
        this.texture = texture;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(texture, ((CraftMetaSkull) o).texture);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        String s = super.toString();
        if (texture == null) {
            return s;
        }
        return s.substring(0, s.length() - 1) + (s.length() > 6 ? ", " : "") + "texture=" + texture + "}";
    }
}
