// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    World getWorld(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
}
