// Stand-in for the Minecraft server internals (net.minecraft.network.chat.IChatBaseComponent): a chat text with a
// style and appended parts.
package net.minecraft.network.chat;

public interface IChatBaseComponent {

    /**
     * A text part; null gives an empty one.
     */
    static IChatMutableComponent a(String text) {
        return b(text == null ? "" : text);
    }

    static IChatMutableComponent b(String text) {
        return new IChatMutableComponent(text);
    }

    IChatMutableComponent e();

    default IChatMutableComponent mutableCopy() {
        return e();
    }

    class ChatSerializer {

        public static IChatBaseComponent a(String json) {
            throw new UnsupportedOperationException();
        }
    }
}
