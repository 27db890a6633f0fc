package com.eldalin.magicgestures.libs.playeranimator.api.nms;

import com.eldalin.magicgestures.libs.playeranimator.api.nms.fonts.TitleFont;
import com.eldalin.magicgestures.libs.playeranimator.api.texture.TextureWrapper;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * What the animation library needs from one server revision.
 */
public interface INMSHandler {

    /**
     * Puts the library's packet handler into the player's connection.
     */
    void injectPlayer(Player player);

    /**
     * Takes the library's packet handler out of the player's connection.
     */
    void removePlayer(Player player);

    /**
     * @return Who sees the entity, from its tracker entry.
     */
    IRangeManager createRangeManager(Entity entity);

    /**
     * @return A new renderer for one bone.
     */
    IRenderer createRenderer();

    /**
     * @return The base64 skin texture of the player's profile.
     */
    String getTexture(Player player);

    /**
     * @return A copy of the skull carrying the texture.
     */
    ItemStack setSkullTexture(ItemStack skull, TextureWrapper texture);

    /**
     * @return The camera viewer for a player playing a gesture, or null where the revision has none.
     */
    Viewer getViewer(Player player);

    IEntityWardrobe getEntityWardrobe(Player player, Location playerPosition, String joinTitle, String exitTitle);

    IEntityHud getEntityHud(Player player);

    /**
     * Sends the open chest menu again under a title built from font glyphs.
     */
    void fontTitleMenu(Player player, List<TitleFont> titleFontList, String title);
}
