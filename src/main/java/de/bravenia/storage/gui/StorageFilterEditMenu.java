/*
 * Edits a hopper's filter materials in a 45-slot chest menu. build() shows each filter material as
 * an item in the inner seven-by-three grid, and clicking one removes it. handle() catches clicks
 * in the player's own inventory and adds the clicked item's material instead. Both paths save
 * through StorageManager before calling refresh().
 */
package de.bravenia.storage.gui;

import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.util.ItemBuilder;
import de.bravenia.storage.util.Menu;
import de.bravenia.storage.util.XStorageVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class StorageFilterEditMenu extends Menu<Plugin> {
    private final StorageManager manager;
    private final StorageHopper hopper;

    public StorageFilterEditMenu(Plugin plugin, Player player, StorageManager manager, StorageHopper hopper, Menu<?> parent) {
        super(plugin, player, parent);
        this.manager = manager;
        this.hopper = hopper;
    }

    @Override
    public String title() {
        return "§3niktrick • Filter bearbeiten";
    }

    @Override
    public int size() {
        return 45;
    }

    @Override
    protected void build() {
        buildFrame();

        // Iterates a copy of the filter collection, taken when the menu is built, instead of the
        // hopper's own collection.
        List<Material> materials = new ArrayList<>(hopper.getFilterMaterials());
        int slotIdx = 0;
        int[] usableSlots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34
        };

        for (Material mat : materials) {
            // Only the first 21 materials get a slot. Any beyond that are not shown and cannot be
            // removed from this menu.
            if (slotIdx >= usableSlots.length) break;
            int slot = usableSlots[slotIdx++];
            set(slot, new ItemBuilder(mat)
                    .name("§a" + mat.name())
                    .lore(Arrays.asList(
                            "§7Dieses Item ist für diese Kiste freigegeben.",
                            "",
                            "§c▶ Klicke zum Entfernen des Filters"
                    ))
                    .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent event) {
                    // The anonymous class captures the loop variable mat for each item, so each
                    // button removes only its own material.
                    hopper.removeFilterMaterial(mat);
                    manager.save();
                    XStorageVersion.playItemBreak(player);
                    refresh();
                }
            });
        }

        set(4, new ItemBuilder(Material.COMPASS)
                .name("§b§lFilter hinzufügen & entfernen")
                .lore(Arrays.asList(
                        "§7• Klicke ein Item in deinem §eSpieler-Inventar§7 an,",
                        "§7  um es als Filter hinzuzufügen.",
                        "",
                        "§7• Klicke ein Item hier §eoben§7 an,",
                        "§7  um es wieder zu entfernen."
                ))
                .glow(true)
                .build());

        set(40, backItem(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                back();
            }
        });

        fillEmpty();
    }

    @Override
    public void handle(InventoryClickEvent event) {
        // Raw slots at or above size() belong to the player's inventory below this menu. The click
        // is cancelled so no item moves, and it never reaches super.handle.
        if (event.getRawSlot() >= size()) {
            event.setCancelled(true);
            ItemStack clicked = event.getCurrentItem();
            // Empty slots, air and materials that XStorageVersion.isItem rejects are ignored
            // without any sound.
            if (clicked != null && clicked.getType() != Material.AIR && XStorageVersion.isItem(clicked.getType())) {
                Material mat = clicked.getType();
                // When addFilterMaterial returns false, nothing is saved and the error sound plays
                // instead.
                if (hopper.addFilterMaterial(mat)) {
                    manager.save();
                    XStorageVersion.playSuccess(player);
                    refresh();
                } else {
                    XStorageVersion.playError(player);
                }
            }
            return;
        }
        super.handle(event);
    }

    /**
     * Same frame as the list menu, except that the top row keeps slot 4 open for the help item and
     * the bottom row keeps only 40 open for the back button.
     */
    private void buildFrame() {
        ItemStack frame = new ItemBuilder(XStorageVersion.getGlassPane(9, "CYAN_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) if (i != 4) set(i, frame);
        for (int i = 36; i < 45; i++) if (i != 40) set(i, frame);
        for (int row = 1; row < 4; row++) {
            set(row * 9, frame);
            set(row * 9 + 8, frame);
        }
    }
}
