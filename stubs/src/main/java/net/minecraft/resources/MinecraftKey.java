// Stand-in for the Minecraft server internals (net.minecraft.resources.MinecraftKey): a namespaced id.
package net.minecraft.resources;

public class MinecraftKey {
    private final String namespace;
    private final String path;

    /**
     * "namespace:path", or a path in the minecraft namespace.
     */
    public MinecraftKey(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = colon < 0 ? id : id.substring(colon + 1);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
