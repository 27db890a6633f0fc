// Stand-in for the Oraxen plug-in (io.th0rgal.oraxen.api.OraxenItems): item lookup by id; only the members the
// plug-in calls.
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.OraxenPlugin;
import io.th0rgal.oraxen.items.ItemBuilder;

public final class OraxenItems {

    private OraxenItems() {
    }

    public static boolean exists(String itemId) {
        return OraxenPlugin.get() != null && OraxenPlugin.get().getItems().containsKey(itemId);
    }

    /**
     * Null for an unknown id.
     */
    public static ItemBuilder getItemById(String id) {
        return OraxenPlugin.get() == null ? null : OraxenPlugin.get().getItems().get(id);
    }
}
