/*
 * Checks the chat replies of /lager for wrong or refused input, and the menu rules that depend on
 * ownership, permissions and the current block state. Each test drives the plugin through the
 * command, click and lookAt helpers inherited from PluginTest. It then compares the last message,
 * a slot's item name or the manager's records.
 */
package de.bravenia.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.storage.gui.HopperConfigMenu;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

import stub.StubPlayer;

class CommandAndMenuTest extends PluginTest {
    private static final String P = "§6[Lager] ";

    /**
     * Walks the error branches in order. First nothing is targeted, then a chest that is not a
     * storage chest, a second registration on the same chest, map without a material and with an
     * unknown one, and unmap of an unassigned one. Then come an unknown subcommand and the
     * language switch, first without permission (the language stays unchanged), then without an
     * argument.
     */
    @Test
    void commandErrorsAnswerThePlayer() {
        command("lager input");
        assertEquals(P + "§cSchau auf eine Kiste.", lastMessage());
        command("lager remove");
        assertEquals(P + "§cHier ist nichts registriert.", lastMessage());
        Block chest = block(0, 64, 0, Material.CHEST);
        player.lookAt(chest);
        command("lager map STONE");
        assertEquals(P + "§cSchau auf eine Lagerkiste oder einen Drahtlos-Trichter.", lastMessage());
        command("lager storage");
        command("lager fallback");
        assertEquals(P + "§cDiese Kiste ist bereits registriert.", lastMessage());
        command("lager map");
        assertEquals(P + "§eBenutzung: /lager map <MATERIAL>", lastMessage());
        command("lager map NOPE");
        assertEquals(P + "§cUnbekanntes Material: §fNOPE", lastMessage());
        command("lager unmap DIRT");
        assertEquals(P + "§cDIRT ist hier nicht zugewiesen.", lastMessage());
        command("lager sort");
        assertTrue(lastMessage().startsWith(P + "§eBenutzung: /lager [input|storage"));
        command("lager lang de");
        assertEquals(P + "§cDazu fehlt dir die Berechtigung.", lastMessage());
        assertFalse(manager.isDe());
        player.permissions.add("acmecraft.storage.admin");
        command("lager lang");
        assertEquals(P + "§eBenutzung: /lager lang <de|en>", lastMessage());
    }

    /**
     * A namespaced material name maps onto a wireless hopper. Registering the right half of a
     * double chest makes the left half resolve to the same storage id and refuse a second
     * registration.
     */
    @Test
    void mapAndUnmapReachAWirelessHopperAndTheOtherHalfOfADoubleChest() {
        Block hp = hopper(StorageHopperType.OUTPUT, 5, 64, 0);
        player.lookAt(hp);
        command("lager map minecraft:stone");
        assertTrue(manager.getHopperAt(ref(hp)).getFilterMaterials().contains(Material.STONE));

        Block left = block(0, 64, 0, Material.CHEST);
        Block right = block(1, 64, 0, Material.CHEST);
        player.lookAt(right);
        command("lager storage");
        assertEquals("truhe-001", manager.getStorageAt(ref(left)).getId());
        player.lookAt(left);
        command("lager input");
        assertEquals(P + "§cDiese Kiste ist bereits registriert.", lastMessage());
    }

    /**
     * The second player sees only their own output hopper in slot 10, with filler in slot 11. The
     * first player, given the admin permission, gets a second entry in slot 11.
     */
    @Test
    void theHopperListShowsOwnHoppersOrAllForAdmins() {
        hopper(StorageHopperType.INPUT, 0, 64, 0);
        StubPlayer other = server.addPlayer("Kim", new Location(world, 0, 64, 0));
        StubPlayer me = player;
        player = other;
        hopper(StorageHopperType.OUTPUT, 3, 64, 0);
        command("lager");
        click(11);
        assertEquals("§a§lAusgangstrichter", nameAt(10));
        assertEquals(" ", nameAt(11));
        player = me;
        player.permissions.add("niktrick.storage.admin");
        command("lager");
        click(11);
        assertFalse(nameAt(11).equals(" "));
    }

    /**
     * Slot 10 cycles the type INPUT, OUTPUT, FALLBACK and back to INPUT, so two clicks land on
     * FALLBACK and a third returns to INPUT. A non-admin's click on slot 31 of the main menu
     * leaves sorting enabled, because that slot is filler.
     */
    @Test
    void theModeCyclesAndOnlyAdminsSeeTheGlobalSwitch() {
        Block hp = hopper(StorageHopperType.INPUT, 0, 64, 0);
        StorageHopper hopper = manager.getHopperAt(ref(hp));
        new HopperConfigMenu(plugin, player, manager, hopper, null).open();
        click(10);
        click(10);
        assertEquals(StorageHopperType.FALLBACK, hopper.getType());
        click(10);
        assertEquals(StorageHopperType.INPUT, hopper.getType());

        command("lager");
        click(31);
        assertTrue(manager.isEnabled());
        assertEquals(" ", nameAt(31));
    }

    /**
     * The block becomes stone before the removal click. The registration goes away with a success
     * message, nothing drops, the stone stays and the menu closes.
     */
    @Test
    void removingAHopperWhoseBlockIsGoneDropsNothing() {
        Block hp = hopper(StorageHopperType.OUTPUT, 0, 64, 0);
        StorageHopper hopper = manager.getHopperAt(ref(hp));
        new HopperConfigMenu(plugin, player, manager, hopper, null).open();
        hp.setType(Material.STONE);
        click(22);
        assertNull(manager.getHopperAt(ref(hp)));
        assertTrue(world.drops.isEmpty());
        assertEquals(Material.STONE, hp.getType());
        assertEquals("§aTrichter erfolgreich entfernt!", lastMessage());
        assertNull(title());
    }
}
