// Stand-in for CraftBukkit revision v1_19_R2 (org.bukkit.craftbukkit.v1_19_R2.util.CraftChatMessage): compile-only shell; this server runs v1_20_R1.
package org.bukkit.craftbukkit.v1_19_R2.util;

import net.minecraft.network.chat.IChatBaseComponent;

public class CraftChatMessage {

    public static IChatBaseComponent[] fromString(String message) {
        throw new UnsupportedOperationException();
    }
}
