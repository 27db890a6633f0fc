package com.eldalin.magicgestures.libs.playeranimator.api.texture;

import com.eldalin.magicgestures.libs.playeranimator.api.PlayerAnimator;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * A skin texture as a game profile carries it: the base64 of
 * {@code {"textures":{"SKIN":{"url":"...","metadata":{"model":"slim"}}}}}, the metadata only for
 * slim (Alex) skins.
 */
public class TextureWrapper {
    private final String base64;
    private final boolean slim;

    private TextureWrapper(String base64, boolean slim) {
        this.base64 = base64;
        this.slim = slim;
    }

    /**
     * A skin by its url.
     */
    public static TextureWrapper fromUrl(String url, boolean slim) {
        String json = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\""
                + (slim ? ",\"metadata\":{\"model\":\"slim\"}" : "") + "}}}";
        return new TextureWrapper(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), slim);
    }

    /**
     * @throws IllegalArgumentException when the text is not base64 of JSON.
     */
    public static TextureWrapper fromBase64(String base64) {
        Object json = new Gson().fromJson(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8), Object.class);
        boolean slim = false;
        if (json instanceof Map<?, ?> root && root.get("textures") instanceof Map<?, ?> textures
                && textures.get("SKIN") instanceof Map<?, ?> skin && skin.get("metadata") instanceof Map<?, ?> metadata) {
            slim = "slim".equals(metadata.get("model"));
        }
        return new TextureWrapper(base64, slim);
    }

    /**
     * The skin the player joined with, as the server's handler reads it from his profile.
     */
    public static TextureWrapper fromPlayer(Player player) {
        return fromBase64(PlayerAnimator.api.getNms().getTexture(player));
    }

    public String toBase64() {
        return base64;
    }

    public boolean isSlim() {
        return slim;
    }
}
