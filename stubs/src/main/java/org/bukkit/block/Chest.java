// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** getInventory() is the whole double chest's inventory where two chests join. */
public interface Chest extends Container {
    Inventory getBlockInventory();
}
