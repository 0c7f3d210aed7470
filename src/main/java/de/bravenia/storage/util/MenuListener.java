/*
 * Routes inventory events to Menu by checking whether a Menu holds the top inventory of the view.
 * Every click in such a view, including clicks in the player's own lower inventory, goes to that
 * menu, and every drag is cancelled.
 */
package de.bravenia.storage.util;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Leitet Klicks in einer Ansicht mit offenem Menü an dieses Menü und sperrt Ziehen dorthin.
 */
public class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (holder instanceof Menu) {
            ((Menu<?>) holder).handle(event);
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Menu) {
            event.setCancelled(true);
        }
    }
}
