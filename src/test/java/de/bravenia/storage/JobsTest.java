/*
 * Runs each job of the plugin end to end on the stub server: enabling and disabling, crafting,
 * placing and breaking wireless hoppers, and the configuration, filter, list and recipe menus. It
 * also covers sorting, the strict chest filter, the commands, persistence across a restart and
 * settings read from config.yml. Results are checked through the world, the player's open view and
 * the manager.
 */
package de.bravenia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test a job of the plug-in, each run from its start. */
class JobsTest extends PluginTest {

    @Test
    void enableWritesConfigAndRecipesAndDisableSavesAndRemovesThem() throws Exception {
        // Enabling alone writes config.yml and registers three recipes, one per hopper type.
        assertTrue(new File(dir, "blockwerk-storage/config.yml").exists());
        assertEquals(3, server.getRecipes().size());
        input(new ItemStack(Material.STONE, 4));
        storage(3, Material.STONE);
        // Ten ticks are enough to sort the four stones, so disabling saves total-sorted as 4 and
        // leaves no recipes behind.
        server.tick(10);
        server.disablePlugin(plugin);
        assertTrue(server.getRecipes().isEmpty());
        File data = new File(dir, "blockwerk-storage/storage_data.yml");
        assertEquals(4, YamlConfiguration.loadConfiguration(data).getLong("total-sorted", 0));
    }

    @Test
    void craftingGivesTheThreeHopperTypes() {
        // Ingredient order does not matter for these shapeless recipes. Pearl plus hopper gives
        // the input type with its English name, adding a chest gives output, adding redstone gives
        // fallback, and hopper plus dirt crafts nothing.
        ItemStack input = server.craft(Material.ENDER_PEARL, Material.HOPPER);
        assertEquals(StorageHopperType.INPUT, StorageHopperItem.getHopperType(input));
        assertEquals("§b§lWireless Input Hopper", input.getItemMeta().getDisplayName());
        assertEquals(StorageHopperType.OUTPUT, StorageHopperItem.getHopperType(server.craft(Material.HOPPER, Material.ENDER_PEARL, Material.CHEST)));
        assertEquals(StorageHopperType.FALLBACK, StorageHopperItem.getHopperType(server.craft(Material.HOPPER, Material.ENDER_PEARL, Material.REDSTONE)));
        assertNull(server.craft(Material.HOPPER, Material.DIRT));
    }

    @Test
    void placingRegistersAWirelessHopperAndLeavesAPlainOneAlone() {
        Block chest = block(0, 64, 0, Material.CHEST);
        // The hopper sits at y 65 directly above the chest at y 64, so that chest is detected as
        // attached. The placing player becomes owner, and the hopper starts enabled.
        Block placed = hopper(StorageHopperType.OUTPUT, 0, 65, 0);
        StorageHopper hopper = manager.getHopperAt(ref(placed));
        assertEquals(StorageHopperType.OUTPUT, hopper.getType());
        assertEquals(ref(chest), hopper.getAttachedChestRef());
        assertEquals(player.getUniqueId(), hopper.getOwner());
        assertTrue(hopper.isEnabled());
        assertTrue(player.messages.contains("§7Verbundene Kiste erkannt: §fworld 0, 64, 0"));

        Block plain = world.getBlockAt(5, 64, 0);
        // An unmarked hopper item places a normal hopper, which the manager does not register.
        place(plain, new ItemStack(Material.HOPPER));
        assertEquals(Material.HOPPER, plain.getType());
        assertNull(manager.getHopperAt(ref(plain)));
    }

    @Test
    void breakingUnregistersAndDropsOneHopperOfItsType() {
        manager.setLanguage("de");
        Block placed = hopper(StorageHopperType.FALLBACK, 0, 64, 0);
        inv(placed).addItem(new ItemStack(Material.STONE, 10));
        BlockBreakEvent event = new BlockBreakEvent(placed, player);
        server.callEvent(event);
        // The event's own drops are turned off, so exactly two stacks fall: first the ten stones
        // that were inside, then one hopper item of the broken type. The hopper inventory is left
        // empty.
        assertFalse(event.isDropItems());
        assertNull(manager.getHopperAt(ref(placed)));
        assertEquals(2, world.drops.size());
        assertEquals(new ItemStack(Material.STONE, 10), world.drops.get(0).getItemStack());
        assertEquals(0, count(inv(placed), Material.STONE));
        ItemStack drop = world.drops.get(1).getItemStack();
        assertEquals(1, drop.getAmount());
        assertEquals(StorageHopperType.FALLBACK, StorageHopperItem.getHopperType(drop));
        assertEquals("§e§lDrahtloser Restetrichter", drop.getItemMeta().getDisplayName());
    }

    @Test
    void rightClickOpensTheConfigMenuWhoseButtonsChangeTheHopper() {
        manager.setLanguage("de");
        block(0, 64, 0, Material.CHEST);
        Block placed = hopper(StorageHopperType.INPUT, 0, 65, 0);
        StorageHopper hopper = manager.getHopperAt(ref(placed));
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, placed);
        server.callEvent(event);
        assertTrue(event.isCancelled());
        assertEquals("§3niktrick • Trichter verwalten", title());

        // Button by button: 10 turns INPUT into OUTPUT, and 16 disables the hopper. After the
        // chest below is removed, 12 finds nothing to attach. 14 opens the filter menu, and 40
        // comes back.
        click(10);
        assertEquals(StorageHopperType.OUTPUT, hopper.getType());
        click(16);
        assertFalse(hopper.isEnabled());
        world.getBlockAt(0, 64, 0).setType(Material.AIR);
        click(12);
        assertNull(hopper.getAttachedChestRef());
        click(14);
        assertEquals("§3niktrick • Filter bearbeiten", title());
        click(40);
        inv(placed).addItem(new ItemStack(Material.STONE, 7));
        // Removing from the menu clears the block to air, drops the seven stones before an OUTPUT
        // hopper item with its German name, and closes the view.
        click(22);
        assertEquals(Material.AIR, placed.getType());
        assertNull(manager.getHopperAt(ref(placed)));
        assertEquals(new ItemStack(Material.STONE, 7), world.drops.get(0).getItemStack());
        assertEquals(StorageHopperType.OUTPUT, StorageHopperItem.getHopperType(world.drops.get(1).getItemStack()));
        assertEquals("§a§lDrahtloser Ausgangstrichter", world.drops.get(1).getItemStack().getItemMeta().getDisplayName());
        assertNull(title());
    }

    @Test
    void filterMenuAddsFromTheOwnInventoryAndRemovesListedMaterials() {
        Block placed = hopper(StorageHopperType.OUTPUT, 0, 64, 0);
        StorageHopper hopper = manager.getHopperAt(ref(placed));
        server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, placed));
        click(14);
        player.getInventory().setItem(3, new ItemStack(Material.DIAMOND, 5));
        // Clicking the diamond stack the player holds copies its material into the filter without
        // taking any of the five items. The entry then shows in slot 10, and clicking it removes
        // the material again.
        click(45 + 3);
        assertTrue(hopper.getFilterMaterials().contains(Material.DIAMOND));
        assertEquals(5, player.getInventory().getItem(3).getAmount());
        assertEquals("§aDIAMOND", nameAt(10));
        click(10);
        assertTrue(hopper.getFilterMaterials().isEmpty());
        click(40);
        assertEquals("§3niktrick • Trichter verwalten", title());
    }

    @Test
    void mainMenuShowsFiguresAndOpensItsScreens() throws Exception {
        // For an operator, the main menu shows the hopper counts in the lore of slot 4. Slots 11
        // and 13 both open the hopper list, 15 opens the recipe screen, 40 returns each time, and
        // 31 pauses sorting.
        hopper(StorageHopperType.INPUT, 0, 64, 0);
        player.setOp(true);
        command("lager");
        assertEquals("§3NT • Wireless Storage", title());
        assertTrue(player.getOpenInventory().getItem(4).getItemMeta().getLore().contains("§eTotal Active: §f1 §7(1 In / 0 Out / 0 Fallback)"));
        click(11);
        assertEquals("§3niktrick • Trichter-Liste", title());
        click(40);
        click(13);
        assertEquals("§3niktrick • Trichter-Liste", title());
        click(40);
        click(15);
        assertEquals("§3acmecraft • Trichter-Rezepte", title());
        click(40);
        click(31);
        assertFalse(manager.isEnabled());
        assertEquals("§c§lSorting System: PAUSED", nameAt(31));
        // Slot 40 of the main menu closes the view because that menu has no parent, and the pause
        // still holds after a restart.
        click(40);
        assertNull(title());
        restart();
        assertFalse(manager.isEnabled());
    }

    @Test
    void hopperListPagesAndOpensTheConfigMenuWithBackToTheList() {
        player.setOp(true);
        // Twenty-two hoppers two blocks apart fill more than one page. Page one still has an entry
        // in slot 34 and offers page two of two in slot 42. Page two shows a single entry in slot
        // 10 with filler in 11, so one page holds 21.
        for (int i = 0; i < 22; i++) hopper(StorageHopperType.OUTPUT, i * 2, 64, 0);
        command("lager");
        click(11);
        assertNotNull(player.getOpenInventory().getItem(34).getItemMeta().getLore());
        assertTrue(nameAt(42).contains("(2/2)"));
        click(42);
        assertEquals("§a§lAusgangstrichter", nameAt(10));
        assertEquals(" ", nameAt(11));
        click(10);
        assertEquals("§3niktrick • Trichter verwalten", title());
        // The config menu opened from the list has the list as its parent, so its slot 31 leads
        // back there.
        click(31);
        assertEquals("§3niktrick • Trichter-Liste", title());
    }

    @Test
    void recipeMenuShowsTheRecipeAndGoesBack() {
        command("lager");
        click(15);
        // The recipe screen shows the input hopper as the result in slot 25 and an ender pearl in
        // slot 11; slot 40 returns to the main menu.
        assertEquals(StorageHopperType.INPUT, StorageHopperItem.getHopperType(player.getOpenInventory().getItem(25)));
        assertEquals(Material.ENDER_PEARL, player.getOpenInventory().getItem(11).getType());
        click(40);
        assertEquals("§3NT • Wireless Storage", title());
    }

    @Test
    void sortingMovesFromAnInputHopperIntoTheMappedStorage() {
        Block storage = block(0, 64, 5, Material.CHEST);
        Block source = block(3, 64, 5, Material.CHEST);
        player.lookAt(storage);
        command("lager storage");
        command("lager map STONE");
        // A crafted input hopper placed on the source chest feeds it into sorting. After 20 ticks
        // the ten stones sit in the STONE storage chest and the unmapped dirt stays in the source.
        // The total counts 10, and portal particles appear at the storage chest.
        place(world.getBlockAt(3, 65, 5), server.craft(Material.HOPPER, Material.ENDER_PEARL));
        inv(source).addItem(new ItemStack(Material.STONE, 10), new ItemStack(Material.DIRT, 5));
        server.tick(20);
        assertEquals(10, count(inv(storage), Material.STONE));
        assertEquals(5, count(inv(source), Material.DIRT));
        assertEquals(0, count(inv(source), Material.STONE));
        assertEquals(10, manager.getTotalItemsSorted());
        assertTrue(world.effects.contains("PORTAL x8 at 0 64 5"));
    }

    @Test
    void strictFilterRefusesAWrongItemPlacedIntoAStorageChest() {
        Block storage = block(0, 64, 0, Material.CHEST);
        player.lookAt(storage);
        command("lager storage");
        command("lager map STONE");
        player.openInventory(inv(storage));
        player.getOpenInventory().setCursor(new ItemStack(Material.DIRT, 3));
        // A PLACE_ALL click with dirt on the cursor into a chest mapped to STONE is cancelled with
        // a chat reply, and the slot stays empty even after a real click.
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), 0, ClickType.LEFT, InventoryAction.PLACE_ALL);
        server.callEvent(event);
        assertTrue(event.isCancelled());
        assertEquals("§6[Lager] §cDieses Item ist für diese Kiste nicht freigegeben.", lastMessage());
        player.click(0, false);
        assertNull(inv(storage).getItem(0));
    }

    @Test
    void commandsRegisterMapAndSwitchLanguage() {
        Block a = block(0, 64, 0, Material.CHEST);
        Block b = block(0, 64, 3, Material.CHEST);
        Block c = block(0, 64, 6, Material.CHEST);
        player.lookAt(a);
        command("lager input");
        assertTrue(manager.isInput(ref(a)));
        player.lookAt(b);
        command("lager storage");
        assertEquals("§6[Lager] §aLagerkiste §ftruhe-001 §aregistriert. Weise Items mit /lager map <MATERIAL> zu.", lastMessage());
        // Material names match in any case, so lower-case cobblestone maps the entry and
        // upper-case COBBLESTONE unmaps it.
        command("lager map cobblestone");
        assertTrue(manager.getStorageAt(ref(b)).getMaterials().contains(Material.COBBLESTONE));
        command("lager unmap COBBLESTONE");
        assertTrue(manager.getStorageAt(ref(b)).getMaterials().isEmpty());
        player.lookAt(c);
        command("lager fallback");
        assertEquals(ref(c), manager.getFallback());
        // Remove on the fallback chest clears the fallback. An operator's switch to German then
        // changes the crafted item's name.
        command("lager remove");
        assertNull(manager.getFallback());
        player.setOp(true);
        command("lager lang de");
        assertTrue(manager.isDe());
        assertEquals("§b§lDrahtloser Eingangstrichter", server.craft(Material.HOPPER, Material.ENDER_PEARL).getItemMeta().getDisplayName());
    }

    @Test
    void everythingSurvivesARestart() throws Exception {
        Block in = block(0, 64, 0, Material.CHEST);
        Block st = block(0, 64, 3, Material.CHEST);
        Block fb = block(0, 64, 6, Material.CHEST);
        Block hp = hopper(StorageHopperType.OUTPUT, 5, 64, 0);
        manager.addInput(ref(in));
        String id = manager.addStorage(ref(st));
        manager.map(ref(st), Material.STONE);
        manager.map(ref(hp), Material.DIRT);
        manager.setFallback(ref(fb));
        inv(in).addItem(new ItemStack(Material.STONE, 4));
        // Twenty ticks sort the four input stones before the restart, so the reloaded total is 4.
        // Chest roles, both kinds of mapping and the storage id survive, and the id counter
        // continues with the next number instead of starting over.
        server.tick(20);
        restart();
        assertTrue(manager.isInput(ref(in)));
        assertEquals(id, manager.getStorageAt(ref(st)).getId());
        assertTrue(manager.getStorageAt(ref(st)).getMaterials().contains(Material.STONE));
        assertEquals(ref(fb), manager.getFallback());
        assertTrue(manager.getHopperAt(ref(hp)).getFilterMaterials().contains(Material.DIRT));
        assertEquals(4, manager.getTotalItemsSorted());
        assertEquals("truhe-002", manager.addStorage(ref(block(9, 64, 9, Material.CHEST))));
    }

    @Test
    void settingsComeFromConfigYml() throws Exception {
        // With a scan interval of 40 ticks and at most three items per cycle, nothing moves in the
        // first 39 ticks. The 40th tick moves exactly three of the ten stones. Particles are off,
        // so no portal effect appears, while the pickup sound still plays.
        restartWithConfig("language: de\nenabled: true\nsorting:\n  scan-interval-ticks: 40\n  max-items-per-cycle: 3\n"
                + "storage:\n  load-chunks: false\neffects:\n  particles: false\n  sounds: true\n");
        assertTrue(manager.isDe());
        input(new ItemStack(Material.STONE, 10));
        Block st = storage(3, Material.STONE);
        server.tick(39);
        assertEquals(0, count(inv(st), Material.STONE));
        server.tick(1);
        assertEquals(3, count(inv(st), Material.STONE));
        assertFalse(world.effects.stream().anyMatch(e -> e.startsWith("PORTAL")));
        assertTrue(world.effects.contains("ENTITY_ITEM_PICKUP at 0 64 -10"));
    }
}
