/*
 * Lists storage hoppers as clickable items in a 45-slot chest menu, 21 per page, and opens
 * HopperConfigMenu for the one clicked. build() picks the hoppers the viewer may see and clamps
 * the current page. It then places one item per hopper from that page in the inner seven-by-three
 * grid and adds previous, next and back buttons at 38, 42 and 40. The page index lives in a field,
 * so the arrow clicks change it and then call refresh().
 */
package de.bravenia.storage.gui;

import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;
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

public class HopperListMenu extends Menu<Plugin> {
    private final StorageManager manager;
    /**
     * Zero-based and kept between builds. Only the arrow buttons and the clamp in build() change
     * it.
     */
    private int page = 0;

    /**
     * The inner seven columns of rows two to four. Its length, 21, is the page size.
     */
    private static final int[] SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };

    public HopperListMenu(Plugin plugin, Player player, StorageManager manager, Menu<?> parent) {
        super(plugin, player, parent);
        this.manager = manager;
    }

    @Override
    public String title() {
        return "§3niktrick • Trichter-Liste";
    }

    @Override
    public int size() {
        return 45;
    }

    @Override
    protected void build() {
        buildFrame();
        List<StorageHopper> list = new ArrayList<>();
        // Operators and holders of the admin permission see every hopper. Anyone else sees only
        // the hoppers the manager returns for their UUID.
        boolean isAdmin = player.isOp() || player.hasPermission("niktrick.storage.admin");
        if (isAdmin) {
            list.addAll(manager.getHoppers());
        } else {
            list.addAll(manager.getPlayerHoppers(player.getUniqueId()));
        }

        int pageSize = SLOTS.length;
        // Pages are rounded up and never fewer than one. For example, 22 hoppers give ceil(22/21)
        // = 2 pages, and an empty list still gives 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) list.size() / pageSize));
        // Needed when the list has shrunk since the page was chosen, for example after a hopper
        // was removed. A page past the end is pulled back to the last one, and the lower bound
        // keeps the index at 0 or more.
        if (page >= totalPages) page = totalPages - 1;
        if (page < 0) page = 0;

        int start = page * pageSize;
        // On page index 1 with 22 hoppers, start is 21 and end is 22, so only SLOTS[0] is filled.
        int end = Math.min(start + pageSize, list.size());

        for (int i = start; i < end; i++) {
            StorageHopper hopper = list.get(i);
            int slot = SLOTS[i - start];

            ItemStack matItem;
            if (hopper.getType() == StorageHopperType.INPUT) {
                matItem = XStorageVersion.getGlazedTerracotta(9, "CYAN_GLAZED_TERRACOTTA");
            } else if (hopper.getType() == StorageHopperType.OUTPUT) {
                matItem = XStorageVersion.getGlazedTerracotta(5, "LIME_GLAZED_TERRACOTTA");
            } else {
                matItem = XStorageVersion.getGlazedTerracotta(4, "YELLOW_GLAZED_TERRACOTTA");
            }

            List<String> lore = new ArrayList<>();
            lore.add("§7Position: §f" + hopper.getRef().display());
            if (hopper.getAttachedChestRef() != null) {
                lore.add("§7Verbundene Kiste: §a" + hopper.getAttachedChestRef().display());
            } else {
                lore.add("§7Verbundene Kiste: §eKeine (nur Trichter)");
            }
            lore.add("§7Status: " + (hopper.isEnabled() ? "§a§lAKTIV" : "§c§lDEAKTIVIERT"));
            
            // Only OUTPUT hoppers get a filter section in their lore.
            if (hopper.getType() == StorageHopperType.OUTPUT) {
                lore.add("");
                lore.add("§6Filter-Items (" + hopper.getFilterMaterials().size() + "):");
                if (!hopper.getFilterMaterials().isEmpty()) {
                    int count = 0;
                    for (Material m : hopper.getFilterMaterials()) {
                        // At most five names are listed. With seven materials, the sixth pass
                        // finds count already at 5 and writes "... und 2 weitere" instead. With
                        // exactly five, the loop ends without that line.
                        if (count++ >= 5) {
                            lore.add("§8• §7... und " + (hopper.getFilterMaterials().size() - 5) + " weitere");
                            break;
                        }
                        lore.add("§8• §e" + m.name());
                    }
                } else {
                    lore.add("§8• §cKeine Items zugewiesen (nimmt nichts an)");
                }
            }
            lore.add("");
            lore.add("§e▶ Klicke zum Konfigurieren");

            set(slot, new ItemBuilder(matItem)
                    .name(hopper.getType().getFormattedName())
                    .lore(lore)
                    .glow(hopper.isEnabled())
                    .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent event) {
                    XStorageVersion.playClick(player);
                    // The anonymous class captures this iteration's hopper, so each item opens the
                    // config menu for its own hopper, with this list as its parent.
                    openLater(new HopperConfigMenu(plugin, player, manager, hopper, HopperListMenu.this));
                }
            });
        }

        // Slot 22 is inside the grid, but it is free here because no hopper items were placed.
        if (list.isEmpty()) {
            set(22, new ItemBuilder(Material.BARRIER)
                    .name("§cKeine Trichter gefunden")
                    .lore(Arrays.asList(
                            "§7Crafte einen Trichter mit einer",
                            "§7Enderperle und platziere ihn!",
                            "",
                            "§7(Rezept: Trichter + Enderperle)"
                    ))
                    .build());
        }

        // Labels are one-based: on page index 1 of 3, the previous arrow reads 1/3 and the next
        // arrow reads 3/3.
        if (page > 0) {
            set(38, new ItemBuilder(Material.ARROW)
                    .name("§e« Vorherige Seite (" + page + "/" + totalPages + ")")
                    .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent event) {
                    page--;
                    XStorageVersion.playClick(player);
                    refresh();
                }
            });
        }
        if (page < totalPages - 1) {
            set(42, new ItemBuilder(Material.ARROW)
                    .name("§eNächste Seite (" + (page + 2) + "/" + totalPages + ") »")
                    .build(), new ClickAction() {
                @Override
                public void execute(InventoryClickEvent event) {
                    page++;
                    XStorageVersion.playClick(player);
                    refresh();
                }
            });
        }

        set(40, backItem(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                back();
            }
        });

        fillEmpty();
    }

    /**
     * The frame covers the full top row, the bottom row except the three button slots, and both
     * edge columns of rows two to four.
     */
    private void buildFrame() {
        ItemStack frame = new ItemBuilder(XStorageVersion.getGlassPane(9, "CYAN_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) set(i, frame);
        for (int i = 36; i < 45; i++) {
            if (i != 38 && i != 40 && i != 42) set(i, frame);
        }
        for (int row = 1; row < 4; row++) {
            set(row * 9, frame);
            set(row * 9 + 8, frame);
        }
    }
}
