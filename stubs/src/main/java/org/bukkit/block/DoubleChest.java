// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Inventory inventory;
    private final Chest left;
    private final Chest right;

    /** The left side is the half with the lower coordinate. */
    public DoubleChest(Inventory inventory, Chest left, Chest right) {
        this.inventory = inventory;
        this.left = left;
        this.right = right;
    }

    @Override
    public Inventory getInventory() { return inventory; }
    public InventoryHolder getLeftSide() { return left; }
    public InventoryHolder getRightSide() { return right; }
}
