// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Loot about to fill a container, such as a chest opened for the first time. */
public class LootGenerateEvent extends CancellableEvent {
    private final InventoryHolder holder;
    private final List<ItemStack> loot;

    public LootGenerateEvent(InventoryHolder holder, List<ItemStack> loot) {
        this.holder = holder;
        this.loot = loot;
    }

    public InventoryHolder getInventoryHolder() { return holder; }
    public List<ItemStack> getLoot() { return loot; }
}
