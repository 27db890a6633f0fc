// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage): legacy text to a chat
// component (the stand-in component keeps the text as is, colour codes included).
package org.bukkit.craftbukkit.v1_20_R1.util;

import net.minecraft.network.chat.IChatBaseComponent;

public final class CraftChatMessage {
    private CraftChatMessage() {
    }

    /** The components of the text: here always one, empty for empty text. */
    public static IChatBaseComponent[] fromString(String message) {
        return new IChatBaseComponent[] {IChatBaseComponent.b(message)};
    }
}
