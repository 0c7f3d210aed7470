/*
 * Builds a 36-slot chest menu for one storage hopper and turns clicks on its buttons into changes
 * on that hopper. build() first lays a glass frame, then places an info item, four action buttons,
 * a remove button and a back button, and finally calls fillEmpty for what is left. Actions that
 * change the hopper (mode, chest link, enabled flag, removal) write through the shared
 * StorageManager with save() or removeHopper() before the menu calls refresh() or back(). The
 * filter button changes nothing itself and opens StorageFilterEditMenu with this menu as its
 * parent.
 */
package de.bravenia.storage.gui;

import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;
import de.bravenia.storage.util.ItemBuilder;
import de.bravenia.storage.util.Menu;
import de.bravenia.storage.util.XStorageVersion;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class HopperConfigMenu extends Menu<Plugin> {
    /**
     * Shared with the menus opened from here; every change made in this menu is persisted through
     * it.
     */
    private final StorageManager manager;
    /**
     * The hopper being edited. The click actions mutate this same object, so the next build()
     * reads its new state directly from it.
     */
    private final StorageHopper hopper;

    public HopperConfigMenu(Plugin plugin, Player player, StorageManager manager, StorageHopper hopper, Menu<?> parent) {
        super(plugin, player, parent);
        this.manager = manager;
        this.hopper = hopper;
    }

    @Override
    public String title() {
        return "§3niktrick • Trichter verwalten";
    }

    @Override
    public int size() {
        return 36;
    }

    @Override
    protected void build() {
        buildFrame();

        // Slot 4: Info
        set(4, new ItemBuilder(Material.HOPPER)
                .name(hopper.getType().getFormattedName())
                .lore(Arrays.asList(
                        "§7Position: §f" + hopper.getRef().display(),
                        "§7Status: " + (hopper.isEnabled() ? "§a§lAKTIV" : "§c§lDEAKTIVIERT"),
                        "",
                        "§7Verbundene Kiste: " + (hopper.getAttachedChestRef() != null ? ("§a" + hopper.getAttachedChestRef().display()) : "§eKeine direkte Kiste"),
                        "§7Filter-Materialien: §e" + hopper.getFilterMaterials().size() + " definiert"
                ))
                .glow(true)
                .build());

        // Slot 10: Trichter Typ swap
        ItemStack typeItem;
        // Dye colour follows the mode: INPUT and OUTPUT each get their own dye, and any other type
        // falls through to the third branch.
        if (hopper.getType() == StorageHopperType.INPUT) {
            typeItem = XStorageVersion.getDye(6, "CYAN_DYE");
        } else if (hopper.getType() == StorageHopperType.OUTPUT) {
            typeItem = XStorageVersion.getDye(10, "LIME_DYE");
        } else {
            typeItem = XStorageVersion.getDye(11, "YELLOW_DYE");
        }
        set(10, new ItemBuilder(typeItem)
                .name("§eModus: " + hopper.getType().getFormattedName())
                .lore(Arrays.asList(
                        "§7Aktuell: §f" + hopper.getType().getDescription(),
                        "",
                        "§b• Eingang: §7Saugt Items ein & verteilt sie",
                        "§a• Ausgang: §7Nimmt konfigurierte Filter auf",
                        "§e• Restekiste: §7Nimmt alle ungemappten Items",
                        "",
                        "§e▶ Klicke zum Wechseln des Modus"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                // Modes cycle INPUT to OUTPUT to FALLBACK and back to INPUT. A type that is
                // neither INPUT nor OUTPUT also moves to INPUT, so repeated clicks return to the
                // start within three steps.
                StorageHopperType next;
                if (hopper.getType() == StorageHopperType.INPUT) next = StorageHopperType.OUTPUT;
                else if (hopper.getType() == StorageHopperType.OUTPUT) next = StorageHopperType.FALLBACK;
                else next = StorageHopperType.INPUT;
                hopper.setType(next);
                // The new mode is saved before refresh() runs, so the persisted type and the one
                // the next build reads agree.
                manager.save();
                XStorageVersion.playClick(player);
                refresh();
            }
        });

        // Slot 12: Chest connection info
        boolean hasChest = hopper.getAttachedChestRef() != null;
        // A connected chest is shown as a chest. Without one, the barrel material is used when
        // XStorageVersion provides it, and a chest again when it is null.
        Material chestMat = hasChest ? Material.CHEST : (XStorageVersion.BARREL_MAT != null ? XStorageVersion.BARREL_MAT : Material.CHEST);
        set(12, new ItemBuilder(chestMat)
                .name(hasChest ? "§a§lVerbundene Kiste" : "§e§lKiste suchen / verbinden")
                .lore(Arrays.asList(
                        hasChest ? ("§7Verbunden mit: §f" + hopper.getAttachedChestRef().display()) : "§7Keine anliegende Kiste erkannt.",
                        "",
                        "§7Der Trichter sucht automatisch nach",
                        "§7Kisten darunter, dahinter oder daneben.",
                        "",
                        "§e▶ Klicke, um Verbindung neu zu scannen"
                ))
                .glow(hasChest)
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                Block block = hopper.getRef().block();
                // The scan starts from the hopper's own block, and its result replaces the stored
                // chest reference as is, without being compared to the old one.
                ChestRef detected = manager.detectAttachedChest(block);
                hopper.setAttachedChestRef(detected);
                manager.save();
                XStorageVersion.playChest(player);
                refresh();
            }
        });

        // Slot 14: Filters
        Material frameMat = Material.matchMaterial("ITEM_FRAME");
        // matchMaterial returns null for a name the running server does not know, so a painting is
        // used when item frames are unavailable.
        if (frameMat == null) frameMat = Material.PAINTING;
        set(14, new ItemBuilder(frameMat)
                .name("§a§lFilter-Items (" + hopper.getFilterMaterials().size() + ")")
                .lore(Arrays.asList(
                        "§7Lege fest, welche Items in diesen",
                        "§7Trichter einsortiert werden dürfen.",
                        "",
                        "§7(Wichtig für §aAusgangstrichter§7!)",
                        "",
                        "§e▶ Klicke zum Bearbeiten der Filter"
                ))
                .glow(!hopper.getFilterMaterials().isEmpty())
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                openLater(new StorageFilterEditMenu(plugin, player, manager, hopper, HopperConfigMenu.this));
            }
        });

        // Slot 16: Toggle Enable
        Material torchMat = Material.matchMaterial("REDSTONE_TORCH");
        // The lookup tries the current torch name first, then the older REDSTONE_TORCH_ON name,
        // and uses a plain torch if neither resolves.
        if (torchMat == null) torchMat = Material.matchMaterial("REDSTONE_TORCH_ON");
        if (torchMat == null) torchMat = Material.TORCH;
        set(16, new ItemBuilder(hopper.isEnabled() ? torchMat : Material.LEVER)
                .name(hopper.isEnabled() ? "§a§lTrichter: AKTIV" : "§c§lTrichter: PAUSIERT")
                .lore(Arrays.asList(
                        "§7Klicke, um diesen spezifischen",
                        "§7Trichter zu aktivieren oder pausieren."
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                // Flips the flag. The pitch below is chosen from the new value, so enabling plays
                // 1.5 and pausing plays 0.8.
                hopper.setEnabled(!hopper.isEnabled());
                manager.save();
                XStorageVersion.playPling(player, hopper.isEnabled() ? 1.5f : 0.8f);
                refresh();
            }
        });

        // Slot 22: Remove Hopper
        set(22, new ItemBuilder(XStorageVersion.getConcreteOrWool(14, "RED_CONCRETE"))
                .name("§c§lTrichter entfernen")
                .lore(Arrays.asList(
                        "§7Entfernt den Trichter aus dem Netzwerk",
                        "§7und droppt das Wireless-Trichter-Item.",
                        "",
                        "§c▶ Klicke zum Entfernen"
                ))
                .build(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                Block block = hopper.getRef().block();
                // The block is cleared and its contents and the item dropped only while the block
                // is still a hopper. This avoids deleting some other block or handing out a hopper
                // that is no longer there. The network entry is removed either way.
                if (block != null && block.getType() == Material.HOPPER) {
                    // Contents are read from the block state before the block becomes air, because
                    // once it is cleared there is no inventory left to empty.
                    for (ItemStack content : ((InventoryHolder) block.getState()).getInventory().getContents()) {
                        if (content != null) block.getWorld().dropItemNaturally(block.getLocation(), content);
                    }
                    block.setType(Material.AIR);
                    // The dropped item is created with the hopper's current mode and the manager's
                    // isDe() flag, one item per removed hopper.
                    block.getWorld().dropItemNaturally(block.getLocation(), StorageHopperItem.createHopper(hopper.getType(), 1, manager.isDe()));
                }
                // Runs whether or not the block was still a hopper. back() then leaves this menu,
                // since the hopper it shows is no longer in the network.
                manager.removeHopper(hopper.getRef());
                XStorageVersion.playItemBreak(player);
                player.sendMessage("§aTrichter erfolgreich entfernt!");
                back();
            }
        });

        // Slot 31: Back
        set(31, backItem(), new ClickAction() {
            @Override
            public void execute(InventoryClickEvent event) {
                XStorageVersion.playClick(player);
                back();
            }
        });

        // Called only after every frame and button slot has been set.
        fillEmpty();
    }

    /**
     * Frames the four-row layout: the top row except slot 4 (info), the bottom row except 31
     * (back), and both side slots of rows two and three (9, 17, 18, 26). This leaves slots 10 to
     * 16 and 19 to 25 for the buttons.
     */
    private void buildFrame() {
        ItemStack frame = new ItemBuilder(XStorageVersion.getGlassPane(9, "CYAN_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < 9; i++) if (i != 4) set(i, frame);
        for (int i = 27; i < 36; i++) if (i != 31) set(i, frame);
        set(9, frame);
        set(17, frame);
        set(18, frame);
        set(26, frame);
    }
}
