// Stand-in for the Minecraft server internals (net.minecraft.server.level.PlayerInteractManager): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.EnumGamemode;

public class PlayerInteractManager {
    private EnumGamemode b = EnumGamemode.a;

    public PlayerInteractManager(EntityPlayer player) {
    }

    public EnumGamemode getGameMode() {
        return b;
    }
}
