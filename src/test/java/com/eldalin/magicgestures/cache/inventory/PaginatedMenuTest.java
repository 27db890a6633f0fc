package com.eldalin.magicgestures.cache.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eldalin.magicgestures.cache.inventory.types.AllGesturesMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PaginatedMenuTest {

    static AllGesturesMenu menu(int start, int end, List<Integer> unavailable) {
        return new AllGesturesMenu("all", new ContentMenu("Gestures;f", 6, new HashMap<>()), start, end, Set.of(45), Set.of(53), unavailable, new HashMap<>(), null);
    }

    @Test
    void itemsPerPageLeaveOutUnavailableSlotsInsideTheRange() {
        // 10..43 is 34 slots; 17, 18, 26, 27, 35, 36 are inside, 50 is not
        assertEquals(28, menu(10, 43, List.of(17, 18, 26, 27, 35, 36, 50)).getMaxItemsPerPage());
    }
}
