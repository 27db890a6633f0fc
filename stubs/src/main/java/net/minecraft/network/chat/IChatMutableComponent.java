// Stand-in for the Minecraft server internals (net.minecraft.network.chat.IChatMutableComponent): a chat text whose
// style and appended parts can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class IChatMutableComponent implements IChatBaseComponent {
    private final String text;
    private ChatModifier style = ChatModifier.a;
    private final List<IChatBaseComponent> siblings = new ArrayList<>();

    IChatMutableComponent(String text) {
        this.text = text;
    }

    /**
     * A copy with the same text, style and appended parts.
     */
    @Override
    public IChatMutableComponent e() {
        IChatMutableComponent copy = new IChatMutableComponent(text);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public IChatMutableComponent c(ChatModifier style) {
        this.style = style;
        return this;
    }

    public IChatMutableComponent setChatModifier(ChatModifier style) {
        return c(style);
    }

    public ChatModifier a() {
        return style;
    }

    public ChatModifier getChatModifier() {
        return a();
    }

    /**
     * Appends a part.
     */
    public IChatMutableComponent b(IChatBaseComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    public IChatMutableComponent addSibling(IChatBaseComponent sibling) {
        return b(sibling);
    }

    /**
     * The text form is the stub's own; the server's component prints its contents followed by
     * bracketed style and siblings parts.
     */
    @Override
    public String toString() {
        StringBuilder string = new StringBuilder("\"").append(text).append('"');
        if (style != ChatModifier.a) string.append(style);
        for (IChatBaseComponent sibling : siblings) {
            string.append('+').append(sibling);
        }
        return string.toString();
    }
}
