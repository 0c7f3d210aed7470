/*
 * Gives each test a fresh server with the world "world", a player Alex at 0 64 0 and the plug-in
 * loaded from a temporary folder, with its manager kept in a field. start runs before every test.
 * restart and restartWithConfig disable the plug-in and load it again from the same folder, so
 * whatever that folder holds is read again. The helpers register chests with the manager, place
 * hoppers through the place event, dispatch commands as the player, and read the player's open
 * view and messages.
 */
package de.bravenia.storage;

import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageHopperType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stub.StubPlayer;
import stub.StubServer;
import stub.StubWorld;

/** The plug-in enabled in the stand-in server, as a server loads it, with helpers to act in it. */
abstract class PluginTest {
    /**
     * JUnit makes a new empty folder for each test and the plug-in is loaded from it, so its files
     * such as blockwerk-storage/config.yml live there and never reach the next test.
     */
    @TempDir
    File dir;
    StubServer server;
    StubWorld world;
    StubPlayer player;
    StoragePlugin plugin;
    StorageManager manager;

    @BeforeEach
    void start() throws Exception {
        server = new StubServer();
        world = server.addWorld("world");
        player = server.addPlayer("Alex", new Location(world, 0, 64, 0));
        enable();
    }

    /**
     * Each load yields a new plug-in instance, so manager must be read again here; a manager
     * reference taken before a restart still points at the old one.
     */
    void enable() throws Exception {
        plugin = (StoragePlugin) server.loadPlugin(getClass().getClassLoader(), dir);
        manager = plugin.getManager();
    }

    void restart() throws Exception {
        server.disablePlugin(plugin);
        enable();
    }

    /** Writes config.yml and restarts with it. */
    void restartWithConfig(String yaml) throws Exception {
        server.disablePlugin(plugin);
        // Written while the plug-in is off, so the following enable reads this file and not the
        // config.yml that was there.
        Files.write(new File(dir, "blockwerk-storage/config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
        enable();
    }

    Block block(int x, int y, int z, Material type) {
        Block b = world.getBlockAt(x, y, z);
        b.setType(type);
        return b;
    }

    /** A storage chest at x 64 0 mapped to one material. */
    Block storage(int x, Material mapped) {
        // Storage chests share y 64 and z 0, so callers keep their x values apart; chests one
        // block apart in x join into a double chest, as the canonical and filter tests show.
        Block b = block(x, 64, 0, Material.CHEST);
        manager.addStorage(ref(b));
        manager.map(ref(b), mapped);
        return b;
    }

    /** An input chest at 0 64 -10 holding the items. */
    Inventory input(ItemStack... items) {
        // Every call uses this same block, so a test gets at most one input chest through this
        // helper.
        Block b = block(0, 64, -10, Material.CHEST);
        manager.addInput(ref(b));
        inv(b).addItem(items);
        return inv(b);
    }

    static Inventory inv(Block b) {
        return ((InventoryHolder) b.getState()).getInventory();
    }

    static ChestRef ref(Block b) {
        return ChestRef.from(b);
    }

    static int count(Inventory inv, Material type) {
        int n = 0;
        // Empty slots are skipped and amounts are summed over every matching stack, so stacks of
        // 64 and 20 give 84.
        for (ItemStack it : inv.getContents()) if (it != null && it.getType() == type) n += it.getAmount();
        return n;
    }

    /** The player places the item as a server does: block set first, undone if cancelled. */
    BlockPlaceEvent place(Block b, ItemStack hand) {
        b.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(b, hand, player);
        server.callEvent(event);
        // The block goes back to AIR, not to the type it had before the call, which matches
        // placing into an empty space.
        if (event.isCancelled()) b.setType(Material.AIR);
        return event;
    }

    Block hopper(StorageHopperType type, int x, int y, int z) {
        Block b = world.getBlockAt(x, y, z);
        // Going through the place event lets the plug-in's own place handling register the hopper,
        // which is how the manager later finds it by getHopperAt.
        place(b, StorageHopperItem.createHopper(type, 1));
        return b;
    }

    void command(String line) {
        server.dispatchCommand(player, line);
    }

    String lastMessage() {
        return player.messages.get(player.messages.size() - 1);
    }

    /** A click in the open view, then the tick on which menus open their next screen. */
    void click(int rawSlot) {
        player.click(rawSlot, false);
        server.tick(1);
    }

    String title() {
        // Null when the player has no open view, so a test can check that a menu closed.
        return player.getOpenInventory() == null ? null : player.getOpenInventory().getTitle();
    }

    String nameAt(int rawSlot) {
        return player.getOpenInventory().getItem(rawSlot).getItemMeta().getDisplayName();
    }
}
