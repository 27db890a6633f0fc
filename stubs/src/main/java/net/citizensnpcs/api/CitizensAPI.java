// Stand-in for the Citizens plug-in (net.citizensnpcs.api.CitizensAPI): the default NPC selector only.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.Citizens;

public final class CitizensAPI {

    private CitizensAPI() {
    }

    /**
     * Null when Citizens is not running.
     */
    public static NPCSelector getDefaultNPCSelector() {
        return Citizens.getInstance();
    }
}
