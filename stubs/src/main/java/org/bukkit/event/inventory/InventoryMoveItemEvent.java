// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A hopper (or similar) moving an item from one inventory to another. */
public class InventoryMoveItemEvent extends CancellableEvent {
    private final ItemStack item;
    private final Inventory destination;

    public InventoryMoveItemEvent(ItemStack item, Inventory destination) {
        this.item = item;
        this.destination = destination;
    }

    public ItemStack getItem() { return item; }
    public Inventory getDestination() { return destination; }
}
