/*
 * Builds the top-level wireless storage menu: a 45-slot, five-row layout with a glass frame, a
 * live status header, three navigation buttons, a help book, an admin-only toggle and a close or
 * back button. build() reads counts and the enabled flag from the shared StorageManager each time
 * it runs, so the header is a snapshot of the moment the menu was built. The navigation buttons
 * open child menus through openLater and pass this menu as their parent, so the children can lead
 * back here. Every visible text is picked in German or English by manager.isDe().
 */
package de.bravenia.storage.gui;

import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.StorageHopper;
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

public class StorageMainMenu extends Menu<Plugin> {

    /**
     * Source of the hopper lists, the sorted-item counter, the language choice and the global
     * enabled flag; it is handed on unchanged to the hopper list opened from here.
     */
    private final StorageManager manager;

    /**
     * Opens the menu as a root menu: the null parent makes slot 40 show closeItem() instead of
     * backItem().
     */
    public StorageMainMenu(Plugin plugin, Player player, StorageManager manager) {
        this(plugin, player, manager, null);
    }

    public StorageMainMenu(Plugin plugin, Player player, StorageManager manager, Menu<?> parent) {
        super(plugin, player, parent);
        this.manager = manager;
    }

    @Override
    public String title() {
        return manager.isDe() ? "§3NT • Drahtloses Lager" : "§3NT • Wireless Storage";
    }

    @Override
    public int size() {
        // Five rows of nine slots, numbered 0 to 44; buildFrame and every slot index used below
        // assume this size.
        return 45;
    }

    @Override
    protected void build() {
        // The frame is placed first and leaves slots 4 and 40 of its rows free, so the header and
        // the close button set later do not collide with it.
        buildFrame();

        boolean isDe = manager.isDe();
        long sorted = manager.getTotalItemsSorted();
        int totalHoppers = manager.getHoppers().size();
        // Counts only hoppers registered under this player's UUID, shown as "Your Hoppers";
        // totalHoppers above is the size of the manager's full list.
        int playerHoppers = manager.getPlayerHoppers(player.getUniqueId()).size();

        // Compute hopper type counts
        int inputs = 0;
        int outputs = 0;
        int fallbacks = 0;
        // Tallies the three known types for the header breakdown. A hopper of any other type adds
        // to totalHoppers but to none of the three, so In + Out + Fallback can be lower than the
        // total shown before them.
        for (StorageHopper sh : manager.getHoppers()) {
            if (sh.getType() == StorageHopperType.INPUT) inputs++;
            else if (sh.getType() == StorageHopperType.OUTPUT) outputs++;
            else if (sh.getType() == StorageHopperType.FALLBACK) fallbacks++;
        }

        // Center Header Info Item
        set(4, new ItemBuilder(Material.NETHER_STAR)
                .name(isDe ? "§b§lDrahtloses Lagersystem" : "§b§lWireless Storage System")
                .lore(isDe ? Arrays.asList(
                        "§7Verbinde Kisten komplett ohne Trichter-Leitungen!",
                        "",
                        "§eStatus: " + (manager.isEnabled() ? "§a§lONLINE" : "§c§lPAUSIERT"),
                        "§eSortierte Items: §f" + sorted,
                        "§eDeine Trichter: §6" + playerHoppers,
                        "§eGesamt aktiv: §f" + totalHoppers + " §7(" + inputs + " In / " + outputs + " Out / " + fallbacks + " Rest)",
                        "",
                        "§8» Wähle unten eine Option aus"
                ) : Arrays.asList(
                        "§7Connect chests without any hopper pipe lines!",
                        "",
                        "§eStatus: " + (manager.isEnabled() ? "§a§lONLINE" : "§c§lPAUSED"),
                        "§eSorted Items: §f" + sorted,
                        "§eYour Hoppers: §6" + playerHoppers,
                        "§eTotal Active: §f" + totalHoppers + " §7(" + inputs + " In / " + outputs + " Out / " + fallbacks + " Fallback)",
                        "",
                        "§8» Select an option below"
                ))
                .glow(true)
                .build(), new ClickAction() {
                    @Override
                    public void execute(InventoryClickEvent event) {
                        // The header is informational only: a click plays the click sound and
                        // nothing else.
                        XStorageVersion.playClick(player);
                    }
                });

        // --- MY HOPPERS ---
        set(11, new ItemBuilder(Material.HOPPER)
                .name(isDe ? "§e§lMeine Wireless-Trichter" : "§e§lMy Wireless Hoppers")
                .lore(isDe ? Arrays.asList(
                        "§7Übersicht aller von dir platzierten",
                        "§7Eingangs- und Ausgangstrichter.",
                        "",
                        "§8• §7Einstellen von: §fModus, Filtern & Kisten",
                        "",
                        "§e▶ Klicke zum Öffnen der Liste"
                ) : Arrays.asList(
                        "§7Overview of all your placed input",
                        "§7and output hoppers.",
                        "",
                        "§8• §7Configure: §fModes, filters & chests",
                        "",
                        "§e▶ Click to open hopper list"
                ))
                .glow(true)
                .build(), new ClickAction() {
                    @Override
                    public void execute(InventoryClickEvent event) {
                        XStorageVersion.playClick(player);
                        // Passing StorageMainMenu.this as parent ties the hopper list to this
                        // menu, and the same manager is shared, so both show the same data.
                        openLater(new HopperListMenu(plugin, player, manager, StorageMainMenu.this));
                    }
                });

        // --- MY FILTERS ---
        Material frameMat = Material.matchMaterial("ITEM_FRAME");
        // matchMaterial returns null when the server's Material enum has no ITEM_FRAME constant;
        // PAINTING is used then, so ItemBuilder never gets null.
        if (frameMat == null) frameMat = Material.PAINTING;
        set(13, new ItemBuilder(frameMat)
                .name(isDe ? "§a§lFilter-Einstellungen" : "§a§lFilter Settings")
                .lore(isDe ? Arrays.asList(
                        "§7Bestimme, welche Items drahtlos in",
                        "§7welche Kisten transportiert werden.",
                        "",
                        "§8• §aMehrere Filter pro Trichter möglich",
                        "§8• §eVolle Kisten sperren nicht das System",
                        "",
                        "§e▶ Klicke zum Verwalten deiner Filter"
                ) : Arrays.asList(
                        "§7Define which items are sorted wirelessly",
                        "§7into which designated chests.",
                        "",
                        "§8• §aMultiple filters per hopper supported",
                        "§8• §eFull chests do not block the pipeline",
                        "",
                        "§e▶ Click to manage filters"
                ))
                .glow(true)
                .build(), new ClickAction() {
                    @Override
                    public void execute(InventoryClickEvent event) {
                        XStorageVersion.playClick(player);
                        // Opens the same hopper list as slot 11; this button has no separate
                        // filter screen.
                        openLater(new HopperListMenu(plugin, player, manager, StorageMainMenu.this));
                    }
                });

        // --- CRAFTING RECIPES ---
        Material tableMat = Material.matchMaterial("CRAFTING_TABLE");
        // Tries CRAFTING_TABLE, then WORKBENCH, then CHEST, so the icon resolves whichever of the
        // two names the server's Material enum has; CHEST is the constant that ends the chain with
        // a non-null value.
        if (tableMat == null) tableMat = Material.matchMaterial("WORKBENCH");
        if (tableMat == null) tableMat = Material.CHEST;
        set(15, new ItemBuilder(tableMat)
                .name(isDe ? "§d§lCrafting-Rezepte" : "§d§lCrafting Recipes")
                .lore(isDe ? Arrays.asList(
                        "§7So craftest du die Wireless-Trichter:",
                        "",
                        "§8• §bEnder-Trichter: §f1x Trichter + 1x Enderperle",
                        "§8• §7Funktioniert an jeder Kiste wireless!",
                        "",
                        "§e▶ Klicke für Rezept-Anzeige"
                ) : Arrays.asList(
                        "§7How to craft wireless hoppers:",
                        "",
                        "§8• §bEnder Hopper: §f1x Hopper + 1x Ender Pearl",
                        "§8• §7Works on any chest completely wireless!",
                        "",
                        "§e▶ Click to view recipe diagram"
                ))
                .glow(true)
                .build(), new ClickAction() {
                    @Override
                    public void execute(InventoryClickEvent event) {
                        XStorageVersion.playClick(player);
                        // The recipe menu takes no manager, only this menu as its parent.
                        openLater(new StorageRecipeMenu(plugin, player, StorageMainMenu.this));
                    }
                });

        // --- INSTRUCTIONS ---
        set(22, new ItemBuilder(Material.BOOK)
                .name(isDe ? "§6§lSo funktioniert's" : "§6§lHow It Works")
                .lore(isDe ? Arrays.asList(
                        "§71. Crafte einen Trichter mit einer §5Enderperle§7.",
                        "§72. Platziere ihn an deiner Eingangskiste (§bInput§7).",
                        "§73. Platziere Trichter an deinen Zielkisten (§aOutput§7).",
                        "§74. Klicke auf den Ausgangstrichter und wähle",
                        "§7   die gewünschten Filter-Items aus.",
                        "§75. Fertig! Items werden §6völlig kabellos§7 einsortiert.",
                        "",
                        "§7Keine Trichter-Ketten oder Leitungen mehr nötig!"
                ) : Arrays.asList(
                        "§71. Craft a hopper with an §5Ender Pearl§7.",
                        "§72. Attach it to your intake chest (§bInput§7).",
                        "§73. Attach hoppers to destination chests (§aOutput§7).",
                        "§74. Right click output hoppers to choose",
                        "§7   your designated filter items.",
                        "§75. Done! Items are sorted §6completely wirelessly§7.",
                        "",
                        "§7No complex hopper pipes or redstone lines needed!"
                ))
                .build(), new ClickAction() {
                    @Override
                    public void execute(InventoryClickEvent event) {
                        // Like the header, the help book only plays a sound when clicked.
                        XStorageVersion.playClick(player);
                    }
                });

        // --- ADMIN SECTION ---
        if (player.isOp() || player.hasPermission("acmecraft.storage.admin")) {
            // This block runs only for operators or holders of acmecraft.storage.admin; for anyone
            // else slot 31 gets no button. The icon shows the state at build time: lime dye while
            // enabled, gray while paused.
            ItemStack toggleItem = manager.isEnabled()
                    ? XStorageVersion.getDye(10, "LIME_DYE")
                    : XStorageVersion.getDye(8, "GRAY_DYE");

            set(31, new ItemBuilder(toggleItem)
                    .name(manager.isEnabled()
                            ? (isDe ? "§a§lSortiersystem: AKTIV" : "§a§lSorting System: ACTIVE")
                            : (isDe ? "§c§lSortiersystem: PAUSIERT" : "§c§lSorting System: PAUSED"))
                    .lore(isDe ? Arrays.asList(
                            "§7Klicke, um das automatische",
                            "§7Sortieren global ein- oder auszuschalten."
                    ) : Arrays.asList(
                            "§7Click to toggle automatic wireless",
                            "§7sorting system globally on or off."
                    ))
                    .build(), new ClickAction() {
                        @Override
                        public void execute(InventoryClickEvent event) {
                            // Flips the single global flag on the shared manager, which the header
                            // of every later-built main menu reads.
                            manager.setEnabled(!manager.isEnabled());
                            // The flag is read after flipping, so turning sorting on plays the
                            // higher 1.5 pitch and pausing plays 0.8.
                            XStorageVersion.playPling(player, manager.isEnabled() ? 1.5f : 0.8f);
                            // The dye, its name and the header status were fixed when build ran,
                            // so the menu is refreshed to show the new state.
                            refresh();
                        }
                    });
        }

        // --- CLOSE / BACK BUTTON ---
        set(40, parent != null ? backItem() : closeItem(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                // back() serves both cases; which item sits in slot 40 depends only on whether a
                // parent was given.
                back();
            }
        });

        // Runs after every explicit set, so it sees the final layout.
        fillEmpty();
    }

    /**
     * Frames the grid: the top row 0 to 8 and the bottom row 36 to 44 except slots 4 and 40, plus
     * the left and right columns of rows 1 to 3, that is slots 9, 17, 18, 26, 27 and 35. Slots 10
     * to 16, 19 to 25 and 28 to 34 stay open for content, which holds buttons 11, 13, 15, 22 and
     * 31.
     */
    private void buildFrame() {
        // One pane item with a single-space name is reused for every frame slot, so hovering a
        // pane shows no real title.
        ItemStack frame = new ItemBuilder(XStorageVersion.getGlassPane(9, "CYAN_STAINED_GLASS_PANE")).name(" ").build();

        // Frame rows 0 and 4
        for (int i = 0; i < 9; i++) {
            // Skipping i == 4 leaves slot 4 for the header, and the same test below leaves slot 36
            // + 4 = 40 for the close or back button.
            if (i != 4) set(i, frame);
            if (i != 4) set(36 + i, frame);
        }

        // Frame columns 0 and 8 in the inner rows
        for (int row = 1; row < 4; row++) {
            set(row * 9, frame);
            set(row * 9 + 8, frame);
        }
    }
}
