// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable): only the members the plug-in calls.
package org.bukkit.metadata;


import org.bukkit.plugin.Plugin;

public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    boolean hasMetadata(String metadataKey);

    void removeMetadata(String metadataKey, Plugin owningPlugin);
}
