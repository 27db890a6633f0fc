package com.eldalin.magicgestures.cache.inventory;

import com.eldalin.magicgestures.api.data.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gesture menu whose items run over pages. Items fill the slots from startSlot to endSlot, both
 * inclusive, leaving out the unavailable slots; page 0 is the first page.
 */
public abstract class PaginatedMenu extends GestureMenu {
    protected int page;
    /**
     * Position, in the list being paged, of the last item placed.
     */
    protected int index;
    protected List<Integer> slotsUnavailable;
    private final int startSlot;
    private final int endSlot;
    private final Set<Integer> backSlot;
    private final Set<Integer> nextSlot;

    public PaginatedMenu(String id, ContentMenu contentMenu) {
        this(id, contentMenu, 0, 0, new HashSet<>(), new HashSet<>(), new ArrayList<>());
    }

    public PaginatedMenu(String id, ContentMenu contentMenu, int startSlot, int endSlot, Set<Integer> backSlot, Set<Integer> nextSlot, List<Integer> slotsUnavailable) {
        super(id, contentMenu);
        this.startSlot = startSlot;
        this.endSlot = endSlot;
        this.backSlot = backSlot;
        this.nextSlot = nextSlot;
        this.slotsUnavailable = slotsUnavailable;
    }

    /**
     * Per-player copy starting on page 0. The template must be a PaginatedMenu; its slot layout
     * is shared, not copied.
     */
    public PaginatedMenu(PlayerData playerData, GestureMenu gestureMenu) {
        super(playerData, gestureMenu);
        PaginatedMenu template = (PaginatedMenu) gestureMenu;
        this.startSlot = template.startSlot;
        this.endSlot = template.endSlot;
        this.backSlot = template.backSlot;
        this.nextSlot = template.nextSlot;
        this.slotsUnavailable = template.slotsUnavailable;
    }

    /**
     * Slots from start to end, both inclusive, less the unavailable slots inside that range:
     * 10 to 43 without 17, 18, 26, 27, 35 and 36 gives 28.
     */
    public int getMaxItemsPerPage() {
        int max = endSlot - startSlot + 1;
        for (int slot : new HashSet<>(slotsUnavailable)) {
            if(slot >= startSlot && slot <= endSlot) max--;
        }
        return max;
    }

    public int getPage() {
        return page;
    }

    public int getStartSlot() {
        return startSlot;
    }

    public Set<Integer> getBackSlot() {
        return backSlot;
    }

    public Set<Integer> getNextSlot() {
        return nextSlot;
    }
}
