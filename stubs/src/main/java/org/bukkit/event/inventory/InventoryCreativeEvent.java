// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCreativeEvent extends InventoryClickEvent {
    public InventoryCreativeEvent(InventoryView view, int rawSlot) {
        super(view, rawSlot, ClickType.CREATIVE, InventoryAction.PLACE_ALL);
    }
}
