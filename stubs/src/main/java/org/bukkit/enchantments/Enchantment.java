// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING");

    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
