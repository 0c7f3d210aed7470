/*
 * Shows a fixed, German-only crafting guide for the wireless hopper in the same five-row framed
 * layout as the main menu. Only the button in slot 40 reacts to clicks; the recipe header, ender
 * pearl, hopper, arrow and result slots are display items placed without any click action. The
 * result in slot 25 is the hopper item built by StorageHopperItem for the INPUT type, so the guide
 * shows the crafted item itself rather than a mock-up.
 */
package de.bravenia.storage.gui;

import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.models.StorageHopperType;
import de.bravenia.storage.util.ItemBuilder;
import de.bravenia.storage.util.Menu;
import de.bravenia.storage.util.XStorageVersion;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class StorageRecipeMenu extends Menu<Plugin> {

    public StorageRecipeMenu(Plugin plugin, Player player, Menu<?> parent) {
        super(plugin, player, parent);
    }

    @Override
    public String title() {
        return "§3acmecraft • Trichter-Rezepte";
    }

    @Override
    public int size() {
        return 45;
    }

    @Override
    protected void build() {
        buildFrame();

        // Center crafting table representation
        Material tableMat = Material.matchMaterial("CRAFTING_TABLE");
        // Same fallback chain as the main menu: CRAFTING_TABLE, then WORKBENCH, then CHEST, so the
        // header icon is never null.
        if (tableMat == null) tableMat = Material.matchMaterial("WORKBENCH");
        if (tableMat == null) tableMat = Material.CHEST;

        set(4, new ItemBuilder(tableMat)
                .name("§b§lRezept: Drahtloser Trichter")
                .lore(Arrays.asList(
                        "§7Lege einen normalen Trichter und",
                        "§7eine §5Enderperle§7 in die Werkbank.",
                        "",
                        "§8• §bEingangstrichter: §fTrichter + Enderperle",
                        "§8• §aAusgangstrichter: §fTrichter + Enderperle + Truhe",
                        "§8• §eRestetrichter: §fTrichter + Enderperle + Redstone",
                        "",
                        "§7Tipp: Der Modus kann nach dem Platzieren",
                        "§7auch jederzeit im Menü gewechselt werden!"
                ))
                .glow(true)
                .build());

        // Representing the input on the left
        set(11, new ItemBuilder(Material.ENDER_PEARL)
                .name("§5Enderperle")
                .lore("§7Gibt dem Trichter drahtlose Magie")
                .build());

        set(20, new ItemBuilder(Material.HOPPER)
                .name("§fNormaler Trichter")
                .build());

        // Arrow pointing to the result
        set(23, new ItemBuilder(Material.ARROW)
                .name("§e= Ergibt =")
                .build());

        // Output Item: The Wireless Hopper
        set(25, StorageHopperItem.createHopper(StorageHopperType.INPUT, 1));

        // Back button
        set(40, backItem(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                // Unlike the main menu, this slot always shows backItem(), whatever parent was
                // passed in.
                back();
            }
        });

        // Runs after all items are placed, so it sees the final layout.
        fillEmpty();
    }

    /**
     * Builds the same frame as the main menu with a separate bottom loop: it covers slots 36 to 44
     * but skips 40, keeping that slot for the back button, while the top loop keeps slot 4 for the
     * recipe header.
     */
    private void buildFrame() {
        ItemStack frame = new ItemBuilder(XStorageVersion.getGlassPane(9, "CYAN_STAINED_GLASS_PANE")).name(" ").build();

        for (int i = 0; i < 9; i++) {
            if (i != 4) set(i, frame);
        }
        for (int i = 36; i < 45; i++) {
            if (i != 40) set(i, frame);
        }
        for (int row = 1; row < 4; row++) {
            set(row * 9, frame);
            set(row * 9 + 8, frame);
        }
    }
}
