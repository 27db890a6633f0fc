// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable): only the members the plug-in calls.
package org.bukkit.metadata;

public interface Metadatable {
    boolean hasMetadata(String metadataKey);
}
