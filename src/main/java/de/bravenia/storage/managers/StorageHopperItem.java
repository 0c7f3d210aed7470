/*
 * Builds the wireless hopper item and registers the three shapeless recipes that craft it.
 * createHopper makes a glowing hopper stack with a German or English name and lore, then marks it
 * with its type through XStorageVersion. isWirelessHopper and getHopperType read that mark back,
 * and the place listener relies on them. registerRecipes and unregisterRecipes share the recipe
 * keys, and registering first removes any recipes already held under those keys.
 */
package de.bravenia.storage.managers;

import de.bravenia.storage.models.StorageHopperType;
import de.bravenia.storage.util.ItemBuilder;
import de.bravenia.storage.util.XStorageVersion;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class StorageHopperItem {

    // Schlüssel für die Rezeptregistrierung
    public static final String KEY_INPUT = "wireless_hopper_input";
    public static final String KEY_OUTPUT = "wireless_hopper_output";
    public static final String KEY_FALLBACK = "wireless_hopper_fallback";

    private StorageHopperItem() {}

    /**
     * Uses the English text.
     */
    public static ItemStack createHopper(StorageHopperType type, int amount) {
        return createHopper(type, amount, false);
    }

    public static ItemStack createHopper(StorageHopperType type, int amount, boolean isDe) {
        // A null type yields an input hopper instead of failing.
        if(type == null) type = StorageHopperType.INPUT;
        
        // For example, OUTPUT in English gives "§a§lWireless Output Hopper" and in German
        // "§a§lDrahtloser Ausgangstrichter": the type's color code, bold, then the word and the
        // display name.
        String name = isDe ? 
            type.getColor() + "§lDrahtloser " + type.getDisplayName(true) :
            type.getColor() + "§lWireless " + type.getDisplayName(false);

        List<String> lore = isDe ? Arrays.asList(
            "§7Drahtloses Lagersystem von blockwerk",
            "§8• §7Typ: " + type.getFormattedName(true),
            "§8• §7Funktion: §f" + type.getDescription(true),
            "",
            "§e▶ Platziere an einer Kiste (hinten/unten/oben/neben)",
            "§6▶ Rechtsklick: Modus & Filter im Menü anpassen",
            "§7(Rezept: Trichter + Enderperle)"
        ) : Arrays.asList(
            "§7Wireless Storage System by blockwerk",
            "§8• §7Type: " + type.getFormattedName(false),
            "§8• §7Function: §f" + type.getDescription(false),
            "",
            "§e▶ Place next to a chest (back/bottom/top/side)",
            "§6▶ Right click: Configure mode & filters in GUI",
            "§7(Recipe: Hopper + Ender Pearl)"
        );

        ItemStack item = new ItemBuilder(Material.HOPPER, amount)
                .name(name)
                .lore(lore)
                .glow(true)
                .build();

        // Item als drahtlosen Trichter markieren
        XStorageVersion.markWirelessHopper(item, type);

        return item;
    }

    public static boolean isWirelessHopper(ItemStack item) {
        return XStorageVersion.isWirelessHopper(item);
    }

    public static StorageHopperType getHopperType(ItemStack item) {
        return XStorageVersion.getHopperType(item);
    }

    /**
     * Registriert die Trichter-Rezepte.
     */
    public static void registerRecipes(Plugin plugin) {
        // Registers the recipes with English item text.
        registerRecipes(plugin, false);
    }

    public static void registerRecipes(Plugin plugin, boolean isDe) {
        try {
            // Entferne vorhandene Rezepte vor der Registrierung
            unregisterRecipes(plugin);

            // Input Hopper: Trichter + Enderperle
            XStorageVersion.registerShapelessRecipe(
                plugin,
                KEY_INPUT,
                createHopper(StorageHopperType.INPUT, 1, isDe),
                Material.HOPPER,
                Material.ENDER_PEARL
            );

            // Output Hopper: Trichter + Enderperle + Truhe
            XStorageVersion.registerShapelessRecipe(
                plugin,
                KEY_OUTPUT,
                createHopper(StorageHopperType.OUTPUT, 1, isDe),
                Material.HOPPER,
                Material.ENDER_PEARL,
                Material.CHEST
            );

            // Fallback Hopper: Trichter + Enderperle + Redstone
            XStorageVersion.registerShapelessRecipe(
                plugin,
                KEY_FALLBACK,
                createHopper(StorageHopperType.FALLBACK, 1, isDe),
                Material.HOPPER,
                Material.ENDER_PEARL,
                Material.REDSTONE
            );

        } catch (Throwable t) {
            // A failure is only logged, and any recipe registered before the failing call stays
            // registered.
            plugin.getLogger().warning("Fehler beim Registrieren der Trichter-Rezepte: " + t.getMessage());
        }
    }

    /**
     * Entfernt alle Trichter-Rezepte.
     */
    public static void unregisterRecipes(Plugin plugin) {
        try {
            // The keys are removed in order inside one try, so an exception from one call skips
            // the keys after it.
            XStorageVersion.unregisterShapelessRecipe(plugin, KEY_INPUT);
            XStorageVersion.unregisterShapelessRecipe(plugin, KEY_OUTPUT);
            XStorageVersion.unregisterShapelessRecipe(plugin, KEY_FALLBACK);
        } catch (Throwable ignored) {
            // Fehler beim Entfernen ignorieren
        }
    }
}
