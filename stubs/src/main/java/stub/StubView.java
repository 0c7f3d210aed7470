// Stand-in for a server's inventory view (stubs/): a top inventory over the player's own.
package stub;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Maps raw slots with a plain offset past the top inventory, unlike Bukkit, which returns null for
 * slot -999 and reorders hotbar slots.
 */
public class StubView implements InventoryView {
    private final StubPlayer player;
    private final Inventory top;
    private final Inventory bottom;

    StubView(StubPlayer player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return bottom; }
    @Override public StubPlayer getPlayer() { return player; }
    @Override public String getTitle() { return top instanceof StubInventory ? ((StubInventory) top).getTitle() : "Inventory"; }
    @Override public Inventory getInventory(int rawSlot) { return rawSlot < top.getSize() ? top : bottom; }
    @Override public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
    @Override public ItemStack getItem(int rawSlot) { return getInventory(rawSlot).getItem(convertSlot(rawSlot)); }
    @Override public void setItem(int rawSlot, ItemStack item) { getInventory(rawSlot).setItem(convertSlot(rawSlot), item); }
    @Override public ItemStack getCursor() { return player.getCursor(); }
    @Override public void setCursor(ItemStack item) { player.setCursor(item); }
}
