/*
 * Checks how StrictStorageFilter keeps items out of registered chests they do not belong in: first
 * the Decision it returns for storage, input, double and fallback chests, then the plug-in's
 * handling of clicks, hotbar swaps, drags, hopper moves, pickups, loot and chest placements.
 * Before each test a single storage chest at 0 64 0 is mapped to STONE, so dirt is the wrong item
 * for it and the block at x 1 is where a placed chest would join it.
 */
package de.bravenia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.storage.filter.StrictStorageFilter;
import de.bravenia.storage.filter.StrictStorageFilter.Decision;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageHopperType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StrictStorageFilterTest extends PluginTest {
    private Block storage;

    @BeforeEach
    void storageForStone() {
        storage = block(0, 64, 0, Material.CHEST);
        manager.addStorage(ref(storage));
        manager.map(ref(storage), Material.STONE);
    }

    private Decision decide(Block chest, Material type) {
        return StrictStorageFilter.decision(manager, inv(chest), new ItemStack(type));
    }

    @Test
    void decisionsFollowTheRegistrations() {
        // The storage maps STONE, so stone is allowed and dirt is the wrong item.
        assertEquals(Decision.ALLOW, decide(storage, Material.STONE));
        assertEquals(Decision.WRONG_ITEM, decide(storage, Material.DIRT));

        Block input = block(5, 64, 0, Material.CHEST);
        manager.addInput(ref(input));
        hopper(StorageHopperType.OUTPUT, 5, 65, 0);
        // The input chest also sits below an output hopper, so it is both an input and a hopper
        // target, and the decision is CONFLICT.
        assertEquals(Decision.CONFLICT, decide(input, Material.STONE));

        // A double chest: the left half maps STONE, the right half has an empty filter.
        Block left = block(10, 64, 0, Material.CHEST);
        block(11, 64, 0, Material.CHEST);
        manager.addStorage(ref(left));
        manager.map(ref(left), Material.STONE);
        manager.addStorage(new ChestRef("world", 11, 64, 0));
        // Decided through the left half's inventory, which covers both halves: stone passes by the
        // left half's mapping, while dirt, mapped by neither half, is UNASSIGNED and not
        // WRONG_ITEM as in the single storage.
        assertEquals(Decision.ALLOW, decide(left, Material.STONE));
        assertEquals(Decision.UNASSIGNED, decide(left, Material.DIRT));

        Block fallback = block(20, 64, 0, Material.CHEST);
        manager.setFallback(ref(fallback));
        // The fallback refuses stone, which a storage maps, and takes dirt, which none maps; a
        // chest the plug-in does not know allows dirt.
        assertEquals(Decision.WRONG_ITEM, decide(fallback, Material.STONE));
        assertEquals(Decision.ALLOW, decide(fallback, Material.DIRT));
        assertEquals(Decision.ALLOW, decide(block(30, 64, 0, Material.CHEST), Material.DIRT));
    }

    @Test
    void clicksThatWouldPutAWrongItemInAreRefused() {
        player.openInventory(inv(storage));
        player.getInventory().setItem(2, new ItemStack(Material.DIRT, 4));
        // 27 + 2 addresses the player's slot 2 below the 27-slot chest, as the check on slot 2
        // shows, and the dirt stays there.
        player.click(27 + 2, true);
        assertEquals(4, player.getInventory().getItem(2).getAmount());
        assertEquals(0, count(inv(storage), Material.DIRT));

        // A number-key swap into chest slot 0 takes the item from hotbar slot 2, so dirt there
        // gets the swap cancelled and stone does not.
        InventoryClickEvent swap = new InventoryClickEvent(player.getOpenInventory(), 0, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 2);
        server.callEvent(swap);
        assertTrue(swap.isCancelled());
        player.getInventory().setItem(2, new ItemStack(Material.STONE, 4));
        // Built anew, as the first event stays cancelled.
        swap = new InventoryClickEvent(player.getOpenInventory(), 0, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 2);
        server.callEvent(swap);
        assertFalse(swap.isCancelled());

        // No hotbar key and no off-hand swap: the item is unknown, so a protected chest refuses.
        InventoryClickEvent unknown = new InventoryClickEvent(player.getOpenInventory(), 0, ClickType.LEFT, InventoryAction.HOTBAR_MOVE_AND_READD);
        server.callEvent(unknown);
        assertTrue(unknown.isCancelled());

        // The swap events only ran the handlers and moved nothing, so the four stones reach the
        // chest through this click alone.
        player.click(27 + 2, true);
        assertEquals(4, count(inv(storage), Material.STONE));
    }

    @Test
    void dragsHopperMovesPickupsAndLootAreChecked() {
        player.openInventory(inv(storage));
        Map<Integer, ItemStack> slots = new HashMap<>();
        slots.put(30, new ItemStack(Material.DIRT));
        // A copy is passed because slots changes below; raw slot 30 lies only in the player's part
        // of the view, so this drag goes through.
        InventoryDragEvent bottomOnly = new InventoryDragEvent(player.getOpenInventory(), new HashMap<>(slots));
        server.callEvent(bottomOnly);
        assertFalse(bottomOnly.isCancelled());
        slots.put(5, new ItemStack(Material.DIRT));
        // Slot 5 is in the chest, so the drag over both parts is refused.
        InventoryDragEvent overBoth = new InventoryDragEvent(player.getOpenInventory(), slots);
        server.callEvent(overBoth);
        assertTrue(overBoth.isCancelled());

        // Dirt moved into the storage, as a hopper moves items, is cancelled.
        InventoryMoveItemEvent move = new InventoryMoveItemEvent(new ItemStack(Material.DIRT), inv(storage));
        server.callEvent(move);
        assertTrue(move.isCancelled());

        InventoryPickupItemEvent pickup = new InventoryPickupItemEvent(inv(storage),
                world.dropItemNaturally(storage.getLocation(), new ItemStack(Material.DIRT)));
        server.callEvent(pickup);
        // A dropped dirt item picked up by the storage is cancelled too.
        assertTrue(pickup.isCancelled());

        LootGenerateEvent loot = new LootGenerateEvent((InventoryHolder) storage.getState(),
                new ArrayList<>(Arrays.asList(new ItemStack(Material.STONE), new ItemStack(Material.DIRT))));
        server.callEvent(loot);
        // Loot holding stone and dirt is cancelled as a whole, though the stone alone would be
        // allowed.
        assertTrue(loot.isCancelled());
    }

    @Test
    void aChestMayNotBePlacedToJoinAProtectedOne() {
        Block beside = world.getBlockAt(1, 64, 0);
        // x 1 touches the storage at x 0, so the place is cancelled and the helper sets the block
        // back to AIR.
        assertTrue(place(beside, new ItemStack(Material.CHEST)).isCancelled());
        assertEquals(Material.AIR, beside.getType());
        // With the default config the warning comes in German.
        assertEquals("§6[Lager] §cDoppelkiste zuerst bauen, danach registrieren.", lastMessage());

        Block free = block(10, 64, 0, Material.CHEST);
        // Beside an unregistered chest the place goes through, and the two form a 54-slot double
        // chest.
        assertFalse(place(world.getBlockAt(11, 64, 0), new ItemStack(Material.CHEST)).isCancelled());
        assertEquals(54, inv(free).getSize());
    }

    @Test
    void twoRefusalsInARowGiveOneWarning() {
        player.openInventory(inv(storage));
        player.getInventory().setItem(1, new ItemStack(Material.DIRT));
        player.click(27 + 1, true);
        player.click(27 + 1, true);
        // The second refusal sends no second message, so the player has one.
        assertEquals(1, player.messages.size());
    }
}
