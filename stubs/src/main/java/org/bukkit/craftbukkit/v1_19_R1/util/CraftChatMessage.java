// Stand-in for CraftBukkit revision v1_19_R1 (org.bukkit.craftbukkit.v1_19_R1.util.CraftChatMessage): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_19_R1.util;

import net.minecraft.network.chat.IChatBaseComponent;

public class CraftChatMessage {

    public static IChatBaseComponent[] fromString(String message) {
        throw new UnsupportedOperationException();
    }
}
