/*
 * Builds display items for menus and recipes in a fluent chain. It works on a copy of the given
 * stack and that copy's meta, and build writes the collected meta back onto the copy. For a stack
 * without meta, such as air, every setter is skipped and the plain copy comes back.
 */
package de.bravenia.storage.util;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Baut benannte Items mit Lore und optionalem Glanz.
 */
public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(material, 1);
    }

    public ItemBuilder(Material material, int amount) {
        this(new ItemStack(material, amount));
    }

    public ItemBuilder(ItemStack item) {
        // Cloned so that nothing the builder does changes the caller's stack.
        this.item = item.clone();
        this.meta = this.item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        if (meta != null) meta.setDisplayName(name);
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        if (meta != null) meta.setLore(lore);
        return this;
    }

    public ItemBuilder lore(String... lines) {
        return lore(Arrays.asList(lines));
    }

    /** Glanz über eine versteckte Verzauberung. */
    public ItemBuilder glow(boolean glow) {
        Enchantment enchantment = glowEnchantment();
        if (glow && meta != null && enchantment != null) {
            meta.addEnchant(enchantment, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    /** UNBREAKING seit 1.20.5, vorher DURABILITY. */
    private static Enchantment glowEnchantment() {
        // Reading the constant by name through reflection works with whichever of the two names
        // the server has. If neither exists, glow does nothing.
        for (String name : new String[] {"UNBREAKING", "DURABILITY"}) {
            try {
                return (Enchantment) Enchantment.class.getField(name).get(null);
            } catch (Throwable ignored) {
                // nächster Name
            }
        }
        return null;
    }

    public ItemStack build() {
        if (meta != null) item.setItemMeta(meta);
        return item;
    }
}
