package de.bravenia.storage.util;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Ein Inventar-Menü mit Klick-Aktionen pro Slot. Das Menü ist Holder seines Inventars, so leitet
 * der MenuListener jeden Klick an das offene Menü weiter.
 */
public abstract class Menu<P extends Plugin> implements InventoryHolder {

    public interface ClickAction {
        void execute(InventoryClickEvent event);
    }

    protected final P plugin;
    protected final Player player;
    protected final Menu<?> parent;
    private final Map<Integer, ClickAction> actions = new HashMap<>();
    private Inventory inventory;

    protected Menu(P plugin, Player player, Menu<?> parent) {
        this.plugin = plugin;
        this.player = player;
        this.parent = parent;
    }

    public abstract String title();

    public abstract int size();

    protected abstract void build();

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    protected void set(int slot, ItemStack item) {
        set(slot, item, null);
    }

    protected void set(int slot, ItemStack item, ClickAction action) {
        inventory.setItem(slot, item);
        if (action != null) actions.put(slot, action);
        else actions.remove(slot);
    }

    /** Füllt leere Slots mit grauen Scheiben. */
    protected void fillEmpty() {
        ItemStack filler = new ItemBuilder(XStorageVersion.getGlassPane(7, "GRAY_STAINED_GLASS_PANE")).name(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) inventory.setItem(i, filler);
        }
    }

    protected ItemStack backItem() {
        return new ItemBuilder(Material.ARROW).name("§e« Zurück").build();
    }

    protected ItemStack closeItem() {
        return new ItemBuilder(Material.BARRIER).name("§cSchließen").build();
    }

    public void open() {
        inventory = Bukkit.createInventory(this, size(), title());
        actions.clear();
        build();
        player.openInventory(inventory);
    }

    /** Baut das offene Inventar an Ort und Stelle neu auf. */
    public void refresh() {
        inventory.clear();
        actions.clear();
        build();
    }

    /** Öffnet im nächsten Tick: ein Klick-Handler darf kein anderes Inventar öffnen. */
    protected void openLater(Menu<?> menu) {
        Bukkit.getScheduler().runTask(plugin, menu::open);
    }

    /** Öffnet das übergeordnete Menü oder schließt, wenn es keines gibt. */
    protected void back() {
        if (parent != null) openLater(parent);
        else Bukkit.getScheduler().runTask(plugin, player::closeInventory);
    }

    /** Kein Item bewegt sich in oder aus einem Menü; der Slot-Klick führt seine Aktion aus. */
    public void handle(InventoryClickEvent event) {
        event.setCancelled(true);
        if (event.getRawSlot() < 0 || event.getRawSlot() >= size()) return;
        ClickAction action = actions.get(event.getRawSlot());
        if (action != null) action.execute(event);
    }
}
