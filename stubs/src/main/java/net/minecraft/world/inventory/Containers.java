// Stand-in for the Minecraft server internals (net.minecraft.world.inventory.Containers): container kinds (a-f = chests
// of 1 to 6 rows).
package net.minecraft.world.inventory;

/**
 * Only the six chest kinds exist here; the server's class defines every menu type.
 */
public class Containers<T> {
    public static final Containers<?> a = new Containers<>("generic_9x1");
    public static final Containers<?> b = new Containers<>("generic_9x2");
    public static final Containers<?> c = new Containers<>("generic_9x3");
    public static final Containers<?> d = new Containers<>("generic_9x4");
    public static final Containers<?> e = new Containers<>("generic_9x5");
    public static final Containers<?> f = new Containers<>("generic_9x6");

    private final String name;

    private Containers(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
