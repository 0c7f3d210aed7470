// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Raw slots: the top inventory's slots first, then the player's. */
public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
    Inventory getInventory(int rawSlot);
    int convertSlot(int rawSlot);
    ItemStack getItem(int rawSlot);
    void setItem(int rawSlot, ItemStack item);
    ItemStack getCursor();
    void setCursor(ItemStack item);
}
