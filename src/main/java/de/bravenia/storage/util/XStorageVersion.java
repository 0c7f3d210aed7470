/*
 * Wraps Bukkit calls that differ between server versions, so callers get a result or a silent
 * no-op instead of an exception. Item marking stores the hopper type as a string under a fixed key
 * and reads it back into StorageHopperType. Colored items resolve a modern material name before
 * legacy names with data values, and sounds try a modern constant name, then a legacy one. Most
 * methods catch Throwable, so a missing method, class or constant falls through to a fallback.
 */
package de.bravenia.storage.util;

import de.bravenia.storage.models.StorageHopperType;

import java.lang.reflect.Constructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Versionstolerante Aufrufe: zuerst die aktuelle API, dann der Legacy-Weg. Wirft nie für eine
 * Konstante, die der Server nicht kennt.
 */
public final class XStorageVersion {

    /** Null auf Servern ohne Fass (vor 1.14). */
    public static final Material BARREL_MAT = Material.matchMaterial("BARREL");

    private XStorageVersion() {}

    /**
     * Where Material.isItem is missing, the error is caught and every material except AIR counts
     * as an item.
     */
    public static boolean isItem(Material material) {
        try {
            return material.isItem();
        } catch (Throwable t) {
            // Material.isItem fehlt vor 1.12
            return material != Material.AIR;
        }
    }

    /**
     * Only plain and trapped chests qualify. Null and any other block, barrels included, give
     * false.
     */
    public static boolean isChestBlock(Block block) {
        return block != null && (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST);
    }

    // ===== Trichter-Markierung =====

    /** Unsichtbare Markierung im PersistentDataContainer; unabhängig von einer Plugin-Instanz. */
    @SuppressWarnings("deprecation")
    private static NamespacedKey hopperKey() {
        // A new key is created on each call. Because namespace and key are always the same, every
        // instance addresses the same entry.
        return new NamespacedKey("blockwerk-storage", "hopper_type");
    }

    public static void markWirelessHopper(ItemStack item, StorageHopperType type) {
        // The catch also covers an item whose meta is null, so such an item simply stays unmarked.
        try {
            ItemMeta meta = item.getItemMeta();
            meta.getPersistentDataContainer().set(hopperKey(), PersistentDataType.STRING, type.name());
            item.setItemMeta(meta);
        } catch (Throwable ignored) {
            // kein PersistentDataContainer (vor 1.14)
        }
    }

    public static boolean isWirelessHopper(ItemStack item) {
        return getHopperType(item) != null;
    }

    /** Null für Items ohne Markierung. */
    public static StorageHopperType getHopperType(ItemStack item) {
        // Only hoppers that carry meta are read, so a mark on any other item type is ignored.
        if (item == null || item.getType() != Material.HOPPER || !item.hasItemMeta()) return null;
        try {
            String type = item.getItemMeta().getPersistentDataContainer().get(hopperKey(), PersistentDataType.STRING);
            // A stored name that is not a StorageHopperType constant makes valueOf throw, and the
            // catch turns that into null.
            return type != null ? StorageHopperType.valueOf(type) : null;
        } catch (Throwable t) {
            return null;
        }
    }

    // ===== Rezepte =====

    public static void registerShapelessRecipe(Plugin plugin, String key, ItemStack result, Material... ingredients) {
        // The key sits in the plugin's namespace, and unregisterShapelessRecipe builds the same
        // key to remove the recipe. Ingredients are added one each, in the order given.
        ShapelessRecipe recipe = new ShapelessRecipe(new NamespacedKey(plugin, key), result);
        for (Material m : ingredients) recipe.addIngredient(m);
        Bukkit.addRecipe(recipe);
    }

    public static void unregisterShapelessRecipe(Plugin plugin, String key) {
        Bukkit.removeRecipe(new NamespacedKey(plugin, key));
    }

    // ===== Farbige Items (Legacy: Datenwert, modern: eigener Name) =====

    public static ItemStack getDye(int legacyData, String modern) {
        return colored(modern, legacyData, "INK_SACK");
    }

    public static ItemStack getGlassPane(int legacyData, String modern) {
        return colored(modern, legacyData, "STAINED_GLASS_PANE");
    }

    public static ItemStack getGlazedTerracotta(int legacyData, String modern) {
        return colored(modern, legacyData, "STAINED_CLAY");
    }

    public static ItemStack getConcreteOrWool(int legacyData, String modern) {
        return colored(modern, legacyData, "CONCRETE", "WOOL");
    }

    /** Der moderne Name, sonst der erste bekannte Legacy-Name mit Datenwert, sonst Papier. */
    private static ItemStack colored(String modern, int legacyData, String... legacyNames) {
        // Worked case: on a server that lacks the modern name but knows the first legacy name, the
        // result is that legacy material with legacyData as its damage value. If the data
        // constructor is missing, the plain legacy stack is returned. Later legacy names are tried
        // only when the earlier ones are unknown.
        Material material = Material.matchMaterial(modern);
        if (material != null) return new ItemStack(material);
        for (String legacy : legacyNames) {
            Material old = Material.matchMaterial(legacy);
            if (old == null) continue;
            try {
                // Reflection lets this run whether or not the server offers the constructor that
                // takes a short data value.
                Constructor<ItemStack> withData = ItemStack.class.getConstructor(Material.class, int.class, short.class);
                return withData.newInstance(old, 1, (short) legacyData);
            } catch (Throwable ignored) {
                return new ItemStack(old);
            }
        }
        return new ItemStack(Material.PAPER);
    }

    // ===== Effekte =====

    public static void spawnPortalParticle(Location location, int count) {
        try {
            // A missing particle API and a location without a world both end in the catch, so no
            // particle appears.
            location.getWorld().spawnParticle(Particle.PORTAL, location, count);
        } catch (Throwable ignored) {
            // keine Partikel-API (vor 1.9)
        }
    }

    public static void playPickup(Location location) {
        playSound(null, location, "ENTITY_ITEM_PICKUP", "ITEM_PICKUP", 0.5f, 1.2f);
    }

    public static void playTeleport(Location location) {
        playSound(null, location, "ENTITY_ENDERMAN_TELEPORT", "ENDERMAN_TELEPORT", 0.8f, 1.2f);
    }

    public static void playBreak(Location location) {
        playSound(null, location, "BLOCK_METAL_BREAK", "ANVIL_BREAK", 0.8f, 1.0f);
    }

    /** Für einen Spieler, oder mit null für alle in der Nähe. */
    public static void playSound(Player player, Location location, String modern, String legacy, float volume, float pitch) {
        // Without a location nothing plays. An unknown modern name falls back to the legacy one,
        // and if neither exists the call returns silently.
        if (location == null) return;
        Sound sound = sound(modern);
        if (sound == null) sound = sound(legacy);
        if (sound == null) return;
        try {
            if (player != null) player.playSound(location, sound, volume, pitch);
            else location.getWorld().playSound(location, sound, volume, pitch);
        } catch (Throwable ignored) {
            // Effekte sind optional
        }
    }

    @SuppressWarnings("deprecation")
    private static Sound sound(String name) {
        try {
            // valueOf throws for a name the server lacks; returning null here lets playSound try
            // the next name.
            return Sound.valueOf(name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The player-bound helpers play at the player's own location and only for that player.
     */
    public static void playClick(Player player) {
        playSound(player, player.getLocation(), "UI_BUTTON_CLICK", "CLICK", 0.6f, 1.0f);
    }

    public static void playChest(Player player) {
        playSound(player, player.getLocation(), "BLOCK_CHEST_OPEN", "CHEST_OPEN", 0.6f, 1.0f);
    }

    public static void playPling(Player player, float pitch) {
        playSound(player, player.getLocation(), "BLOCK_NOTE_BLOCK_PLING", "NOTE_PLING", 0.8f, pitch);
    }

    public static void playItemBreak(Player player) {
        playSound(player, player.getLocation(), "ENTITY_ITEM_BREAK", "ITEM_BREAK", 0.8f, 1.0f);
    }

    public static void playSuccess(Player player) {
        playSound(player, player.getLocation(), "ENTITY_PLAYER_LEVELUP", "LEVEL_UP", 0.6f, 1.4f);
    }

    public static void playError(Player player) {
        playSound(player, player.getLocation(), "ENTITY_VILLAGER_NO", "VILLAGER_NO", 0.8f, 1.0f);
    }
}
