// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): only the members the plug-in calls.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", "unbreaking");

    private final String name;
    private final String key;

    protected Enchantment(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Enchantment[minecraft:" + key + ", " + name + "]";
    }
}
