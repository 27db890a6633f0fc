package com.eldalin.magicgestures.cache.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eldalin.magicgestures.api.data.PlayerData;
import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PaginatedMenuTest {

    static AllGesturesMenu menu(int start, int end, List<Integer> unavailable) {
        return new AllGesturesMenu("all", new ContentMenu("Gestures;f", 6, new HashMap<>()), start, end, Set.of(45), Set.of(53), unavailable, new HashMap<>(), null);
    }

    @Test
    void itemsPerPageLeaveOutUnavailableSlotsInsideTheRange() {
        // 10..43 is 34 slots; 17, 18, 26, 27, 35, 36 are inside, 50 is not
        assertEquals(28, menu(10, 43, List.of(17, 18, 26, 27, 35, 36, 50)).getMaxItemsPerPage());
        assertEquals(9, menu(0, 8, List.of()).getMaxItemsPerPage());
    }

    @Test
    void perPlayerCopyKeepsTheTemplateLayout() {
        UUID uuid = UUID.randomUUID();
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class},
                (proxy, method, args) -> uuid);
        AllGesturesMenu copy = new AllGesturesMenu(new PlayerData(player), menu(10, 43, List.of(17, 18, 26, 27, 35, 36)), true);
        assertEquals(28, copy.getMaxItemsPerPage());
        assertEquals(10, copy.getStartSlot());
        assertEquals(Set.of(45), copy.getBackSlot());
        assertEquals(Set.of(53), copy.getNextSlot());
        assertEquals(0, copy.getPage());
    }
}
