// Stand-in for the Oraxen plug-in (io.th0rgal.oraxen.compatibilities.CompatibilitiesManager): keeps the
// compatibilities other plug-ins register; only the members the plug-in calls.
package io.th0rgal.oraxen.compatibilities;

import io.th0rgal.oraxen.OraxenPlugin;

public final class CompatibilitiesManager {

    private CompatibilitiesManager() {
    }

    /**
     * False when Oraxen is not running, the name or class is missing, or the name is taken.
     */
    public static boolean addCompatibility(String compatibilityPluginName, Class<? extends CompatibilityProvider<?>> clazz) {
        OraxenPlugin oraxen = OraxenPlugin.get();
        if(oraxen == null || compatibilityPluginName == null || clazz == null) return false;
        return oraxen.getCompatibilities().putIfAbsent(compatibilityPluginName, clazz) == null;
    }
}
