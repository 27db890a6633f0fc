// Stand-in for the Oraxen plug-in (io.th0rgal.oraxen.compatibilities.CompatibilityProvider): the base class of a
// plug-in's compatibility with Oraxen.
package io.th0rgal.oraxen.compatibilities;

import org.bukkit.plugin.Plugin;

public class CompatibilityProvider<T extends Plugin> {
}
