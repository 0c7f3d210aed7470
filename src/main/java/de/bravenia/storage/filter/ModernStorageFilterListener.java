/*
 * Cancels loot generation when any generated stack would be refused by
 * StrictStorageFilter.decision for the inventory of the holder being filled;
 * StrictStorageFilter.install registers it only after LootGenerateEvent loads.
 */
package de.bravenia.storage.filter;

import de.bravenia.storage.managers.StorageManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ModernStorageFilterListener implements Listener {
    private final StorageManager manager;

    public ModernStorageFilterListener(StorageManager manager) {
        this.manager = manager;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLoot(LootGenerateEvent event) {
        if (event.isCancelled() || event.getInventoryHolder() == null) {
            return;
        }
        Inventory destination = event.getInventoryHolder().getInventory();
        for (ItemStack item : event.getLoot()) {
            // A single non-ALLOW stack cancels the entire event, so no partial loot is placed;
            // UNASSIGNED and CONFLICT count as refusals too.
            if (StrictStorageFilter.decision(manager, destination, item) != StrictStorageFilter.Decision.ALLOW) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
