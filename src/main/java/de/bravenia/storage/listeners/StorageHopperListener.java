/*
 * Ties wireless hopper items to hopper blocks in the world. Placing a marked hopper item stores a
 * StorageHopper with the block's position, the item's type, the placer and any chest the manager
 * detects next to it. Breaking a stored hopper drops its contents and a fresh item of the same
 * type, then removes the record. Right-clicking one with the main hand opens its configuration
 * menu instead of the vanilla inventory. Each handler finds the hopper in the shared
 * StorageManager by the block's ChestRef, so a hopper block counts as wireless only while that
 * record exists.
 */
package de.bravenia.storage.listeners;

import de.bravenia.storage.gui.HopperConfigMenu;
import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;
import de.bravenia.storage.util.XStorageVersion;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class StorageHopperListener implements Listener {

    /**
     * Kept only to hand on to the configuration menu opened in onInteract.
     */
    private final Plugin plugin;
    private final StorageManager manager;

    public StorageHopperListener(Plugin plugin, StorageManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /**
     * Because ignoreCancelled is set and the priority is HIGH, a placement cancelled by a listener
     * that ran earlier creates no record.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack inHand = event.getItemInHand();
        // Recognition goes through the mark XStorageVersion puts on the item, so a plain hopper is
        // placed as a vanilla block and no record is made.
        if (!StorageHopperItem.isWirelessHopper(inHand)) return;

        Block placed = event.getBlockPlaced();
        Player player = event.getPlayer();

        // Typ ermitteln
        StorageHopperType type = StorageHopperItem.getHopperType(inHand);

        // Referenz und automatische Truhen-Erkennung
        ChestRef hopperRef = ChestRef.from(placed);
        // Null when no chest is found; the hopper is still stored, and the message further down
        // tells the player that the hopper's own items are used.
        ChestRef attachedChest = manager.detectAttachedChest(placed);

        // Speichern
        StorageHopper hopper = new StorageHopper(
                UUID.randomUUID(),
                hopperRef,
                attachedChest,
                type,
                player.getUniqueId(),
                true
        );
        // The record is stored enabled with a random id, so later breaks and clicks at this
        // position find it through getHopperAt.
        manager.addHopper(hopper);

        // Effekte
        XStorageVersion.spawnPortalParticle(placed.getLocation().add(0.5, 0.5, 0.5), 15);
        XStorageVersion.playTeleport(placed.getLocation());

        // Nachricht
        player.sendMessage("§6[blockwerk-storage] " + type.getFormattedName() + " §aerfolgreich platziert!");

        if (attachedChest != null) {
            player.sendMessage("§7Verbundene Kiste erkannt: §f" + attachedChest.display());
        } else {
            player.sendMessage("§eHinweis: Keine Kiste direkt anliegend. Items im Trichter werden genutzt.");
        }

        player.sendMessage("§6Tipp: §eRechtsklick auf den Trichter öffnet das Konfigurationsmenü!");
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // The block type is checked first, so only hopper blocks reach the manager lookup.
        if (block.getType() != Material.HOPPER) return;

        ChestRef ref = ChestRef.from(block);
        StorageHopper hopper = manager.getHopperAt(ref);
        // A hopper block with no record is an ordinary hopper and breaks with vanilla drops.
        if (hopper == null) return;

        // Drop-Verhalten steuern
        event.setDropItems(false);
        // Vanilla drops were switched off above, so the hopper's contents are dropped here and
        // cleared, and the only other drop is the item below; filters and the attached chest are
        // dropped from the manager here and are not carried by that item.
        Inventory contents = ((InventoryHolder) block.getState()).getInventory();
        for (ItemStack content : contents.getContents()) {
            if (content != null) block.getWorld().dropItemNaturally(block.getLocation(), content);
        }
        contents.clear();
        // Once the record is gone, a later click or break at this position treats the block as an
        // ordinary hopper.
        manager.removeHopper(ref);

        // Benutzerdefiniertes Drop-Item
        ItemStack customDrop = StorageHopperItem.createHopper(hopper.getType(), 1, manager.isDe());
        // Only the type survives in the dropped item, a single one named in the set language.
        block.getWorld().dropItemNaturally(block.getLocation(), customDrop);

        // Effekte
        XStorageVersion.spawnPortalParticle(block.getLocation().add(0.5, 0.5, 0.5), 8);
        XStorageVersion.playBreak(block.getLocation());

        event.getPlayer().sendMessage("§6[blockwerk-storage] §eDrahtloser Trichter abgebaut!");
    }

    /**
     * ignoreCancelled is not set here, so this handler also runs for clicks that another listener
     * has already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // Nur Haupthand
        try {
            // getHand is found by reflection. If the event has no such method, the exception is
            // swallowed and clicks from any hand pass. If it has one, an off-hand event returns
            // here, so a single click opens the menu only once.
            Method getHand = event.getClass().getMethod("getHand");
            Object hand = getHand.invoke(event);
            if (hand != null && !"HAND".equals(hand.toString())) return;
        } catch (Throwable ignored) {
        }

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block clicked = event.getClickedBlock();
        if (clicked == null || clicked.getType() != Material.HOPPER) return;

        ChestRef ref = ChestRef.from(clicked);
        StorageHopper hopper = manager.getHopperAt(ref);
        if (hopper == null) return;

        // Konfigurationsmenü öffnen
        Player player = event.getPlayer();
        // Cancelling keeps the vanilla hopper inventory from opening along with the menu.
        event.setCancelled(true);
        
        // Klick-Sound
        XStorageVersion.playClick(player);
        
        new HopperConfigMenu(plugin, player, manager, hopper, null).open();
    }
}
