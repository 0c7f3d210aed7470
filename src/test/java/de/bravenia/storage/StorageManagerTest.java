/*
 * Drives StorageManager directly through processSortingCycle, whose argument caps how many items
 * one cycle moves, and checks each outcome by counting items in chests. The tests cover the order
 * of destinations, the choice among storage chests, the cap and full targets, input hoppers,
 * unloaded chunks, StrictStorageFilter.addChecked, how a hopper's chest and a double chest's
 * reference are found, tolerant loading of saved data and the bounds on settings. Blocks come from
 * the PluginTest helpers, so each test starts with an empty world and a newly loaded plug-in.
 */
package de.bravenia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.storage.filter.StrictStorageFilter;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StorageManagerTest extends PluginTest {

    /** Fills every slot but the last with full stacks, the last with the given amount. */
    private static void fill(Inventory inv, Material type, int last) {
        // Every slot but the last gets 64, so a 27-slot chest filled with a last of 54 holds 26 *
        // 64 + 54 items and has room for 10 more.
        for (int i = 0; i < inv.getSize() - 1; i++) inv.setItem(i, new ItemStack(type, 64));
        inv.setItem(inv.getSize() - 1, new ItemStack(type, last));
    }

    @Test
    void destinationsGoOutputHopperThenStorageThenFallbackHopperThenFallbackChest() {
        input(new ItemStack(Material.STONE, 10));
        Block outChest = block(10, 64, 0, Material.CHEST);
        StorageHopper out = manager.getHopperAt(ref(hopper(StorageHopperType.OUTPUT, 10, 65, 0)));
        out.addFilterMaterial(Material.STONE);
        Block st = storage(20, Material.STONE);
        Block fbChest = block(30, 64, 0, Material.CHEST);
        StorageHopper fbHopper = manager.getHopperAt(ref(hopper(StorageHopperType.FALLBACK, 30, 65, 0)));
        Block fallback = block(40, 64, 0, Material.CHEST);
        manager.setFallback(ref(fallback));

        // Stone matches the output hopper's filter, so the first item goes to the chest below that
        // hopper, ahead of the mapped storage.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(outChest), Material.STONE));
        out.setEnabled(false);
        // With the output hopper disabled, the storage mapped to STONE takes the next item.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(st), Material.STONE));
        manager.unmap(ref(st), Material.STONE);
        out.clearFilterMaterials();
        // With no mapping left, the fallback hopper sends the item to the chest below it; the
        // output hopper is still disabled.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(fbChest), Material.STONE));
        fbHopper.setEnabled(false);
        // With both hoppers out of play, the chest set by setFallback is the last destination.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(fallback), Material.STONE));
    }

    @Test
    void theLeastOccupiedStorageChestComesFirst() {
        input(new ItemStack(Material.STONE, 10));
        Block a = storage(10, Material.STONE);
        Block b = storage(20, Material.STONE);
        inv(a).setItem(5, new ItemStack(Material.DIRT));
        inv(a).setItem(6, new ItemStack(Material.DIRT));
        // a holds two items and b none, so the stone goes to b.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(b), Material.STONE));
        for (int i = 5; i < 9; i++) inv(b).setItem(i, new ItemStack(Material.DIRT));
        // Now b holds five items, one stone and four dirt, against a's two, so the next stone goes
        // to a.
        manager.processSortingCycle(1);
        assertEquals(1, count(inv(a), Material.STONE));
    }

    @Test
    void theQuotaAndAFullTargetLimitWhatMoves() {
        Inventory in = input(new ItemStack(Material.STONE, 64), new ItemStack(Material.STONE, 20));
        Block st = storage(10, Material.STONE);
        // The cap lets this cycle move only 5 of the 84 stones.
        manager.processSortingCycle(5);
        assertEquals(5, count(inv(st), Material.STONE));

        fill(inv(st), Material.STONE, 54);
        // fill replaces those 5 stones with 26 * 64 + 54, leaving room for 10, so this cycle moves
        // 10 and the input drops from 79 to 69 despite a cap of 100.
        manager.processSortingCycle(100);
        assertEquals(79 - 10, count(in, Material.STONE));
        assertEquals(64 * 26 + 64, count(inv(st), Material.STONE));
        // A full target takes nothing, so the input stays at 69 and the running total is 5 + 10 =
        // 15.
        manager.processSortingCycle(100);
        assertEquals(69, count(in, Material.STONE));
        assertEquals(15, manager.getTotalItemsSorted());
    }

    @Test
    void anInputHopperDrainsItsOwnInventoryWhileItsChestIsEmpty() {
        Block st = storage(10, Material.STONE);
        Block chest = block(0, 64, 0, Material.CHEST);
        Block hp = hopper(StorageHopperType.INPUT, 0, 65, 0);
        inv(hp).addItem(new ItemStack(Material.STONE, 3));
        // The chest below the hopper is empty, so the hopper's own three stones are drained, two
        // under this cap, leaving one.
        manager.processSortingCycle(2);
        assertEquals(1, count(inv(hp), Material.STONE));
        inv(chest).addItem(new ItemStack(Material.STONE, 5));
        // Once the chest holds items they are taken first, and the hopper's last stone stays where
        // it is.
        manager.processSortingCycle(5);
        assertEquals(0, count(inv(chest), Material.STONE));
        assertEquals(1, count(inv(hp), Material.STONE));
        manager.getHopperAt(ref(hp)).setEnabled(false);
        // Disabled, the hopper is not drained, so the storage keeps 2 + 5 = 7 and not 8.
        manager.processSortingCycle(5);
        assertEquals(7, count(inv(st), Material.STONE));
    }

    @Test
    void anUnloadedChunkIsReachedOnlyWithLoadChunks() throws Exception {
        Inventory in = input(new ItemStack(Material.STONE, 4));
        Block st = storage(40, Material.STONE);
        // x 40 lies in chunk 40 / 16 = 2 and z 0 in chunk 0, so this unloads the storage chest's
        // chunk, and the cycle leaves all four stones in the input.
        world.unloadChunk(2, 0);
        manager.processSortingCycle(10);
        assertEquals(4, count(in, Material.STONE));
        // The registrations made before survive the restart, as the test adds none again, and with
        // load-chunks the cycle reaches the chest in the unloaded chunk.
        restartWithConfig("storage:\n  load-chunks: true\n");
        world.unloadChunk(2, 0);
        manager.processSortingCycle(10);
        assertEquals(4, count(inv(st), Material.STONE));
    }

    @Test
    void addCheckedReportsRefusedAndUnplacedItemsByIndex() {
        Block st = storage(10, Material.STONE);
        fill(inv(st), Material.STONE, 24);
        // The storage has room for 64 - 24 = 40 stones: the dirt is refused whole, the null at
        // index 1 yields no entry, and 24 of the 64 stones are left over, each keyed by its index
        // in the array.
        HashMap<Integer, ItemStack> left = StrictStorageFilter.addChecked(inv(st),
                new ItemStack[] {new ItemStack(Material.DIRT, 5), null, new ItemStack(Material.STONE, 64)}, manager);
        assertEquals(new ItemStack(Material.DIRT, 5), left.get(0));
        assertEquals(new ItemStack(Material.STONE, 24), left.get(2));
        assertEquals(2, left.size());
    }

    @Test
    void attachedChestIsFoundBelowFirstAndDoubleChestsMapToTheirLeftHalf() {
        Block hp = block(0, 65, 0, Material.HOPPER);
        Block up = block(0, 66, 0, Material.CHEST);
        Block north = block(0, 65, -1, Material.CHEST);
        Block down = block(0, 64, 0, Material.CHEST);
        // With chests below, to the north and above, the one below wins; removing it leaves the
        // north one, then the one above.
        assertEquals(ref(down), manager.detectAttachedChest(hp));
        down.setType(Material.AIR);
        assertEquals(ref(north), manager.detectAttachedChest(hp));
        north.setType(Material.AIR);
        assertEquals(ref(up), manager.detectAttachedChest(hp));

        Block left = block(10, 64, 0, Material.CHEST);
        Block right = block(11, 64, 0, Material.CHEST);
        // The chests at x 10 and 11 form one double chest, and both halves give the half at x 10;
        // a hopper is no chest and gives its own position.
        assertEquals(ref(left), manager.canonical(right));
        assertEquals(ref(left), manager.canonical(left));
        assertEquals(ref(hp), manager.canonical(hp));
    }

    @Test
    void loadingDropsUnknownMaterialsAndReadsAnUnknownHopperTypeAsInput() throws Exception {
        server.disablePlugin(plugin);
        String data = "next-id: 10\nhoppers:\n  0b7e3c1a-1111-4a2b-9c3d-000000000001:\n"
                + "    ref: {world: world, x: 1, y: 64, z: 1}\n    type: TELEPORTER\n    materials: [STONE, NOT_A_MATERIAL]\n"
                + "storages:\n  truhe-009:\n    ref: {world: world, x: 2, y: 64, z: 2}\n    materials: [BOGUS, DIRT]\n"
                + "inputs:\n- {world: world, x: 3, y: 64, z: 3}\n- {world: world, x: nope, y: 64, z: 3}\n";
        Files.write(new File(dir, "blockwerk-storage/storage_data.yml").toPath(), data.getBytes(StandardCharsets.UTF_8));
        enable();
        StorageHopper h = manager.getHopperAt(new ChestRef("world", 1, 64, 1));
        // TELEPORTER is no known type, so the hopper loads as INPUT; with no enabled key it comes
        // up enabled, and NOT_A_MATERIAL is dropped from its filter.
        assertEquals(StorageHopperType.INPUT, h.getType());
        assertTrue(h.isEnabled());
        assertEquals(new LinkedHashSet<>(Arrays.asList(Material.STONE)), h.getFilterMaterials());
        assertEquals(new LinkedHashSet<>(Arrays.asList(Material.DIRT)), manager.getStorageAt(new ChestRef("world", 2, 64, 2)).getMaterials());
        // The input whose x is nope is skipped, leaving one.
        assertEquals(1, manager.getInputs().size());
        // The next storage name follows next-id 10, not the loaded truhe-009, and is padded to
        // three digits.
        assertEquals("truhe-010", manager.addStorage(new ChestRef("world", 5, 64, 5)));
    }

    @Test
    void settingsAreKeptWithinTheirBounds() throws Exception {
        restartWithConfig("language: fr\nsorting:\n  scan-interval-ticks: 1\n  max-items-per-cycle: 0\n");
        // An unsupported language falls back to en.
        assertEquals("en", manager.getLanguage());
        Inventory in = input(new ItemStack(Material.STONE, 10));
        Block st = storage(10, Material.STONE);
        // With a scan interval of 1 and a cap of 0, the run shows a cycle on tick 2, none on tick
        // 3 and the next on tick 4, one item each, so neither value is used as given and the input
        // drops from 10 to 8.
        server.tick(2);
        assertEquals(1, count(inv(st), Material.STONE));
        server.tick(1);
        assertEquals(1, count(inv(st), Material.STONE));
        server.tick(1);
        assertEquals(8, count(in, Material.STONE));
        restartWithConfig("language: DE\n");
        // The language code is matched regardless of case.
        assertTrue(manager.isDe());
    }
}
