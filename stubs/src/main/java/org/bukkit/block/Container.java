// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** A block state with an inventory: chest, hopper, barrel. */
public interface Container extends BlockState, InventoryHolder {
}
