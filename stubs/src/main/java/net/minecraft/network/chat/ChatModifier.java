// Stand-in for the Minecraft server internals (net.minecraft.network.chat.ChatModifier): a chat style (its font).
package net.minecraft.network.chat;

import net.minecraft.resources.MinecraftKey;

public class ChatModifier {
    public static final ChatModifier a = new ChatModifier(null);

    private final MinecraftKey font;

    private ChatModifier(MinecraftKey font) {
        this.font = font;
    }

    /**
     * This style with the font.
     */
    public ChatModifier a(MinecraftKey font) {
        return new ChatModifier(font);
    }

    @Override
    public String toString() {
        return font == null ? "{}" : "{font=" + font + "}";
    }
}
