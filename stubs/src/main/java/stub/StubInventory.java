// Stand-in for a server's inventories (stubs/): slots, stacking, and the player's hands.
package stub;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubInventory implements Inventory {
    private final ItemStack[] items;
    private final String title;
    private InventoryHolder holder;

    public StubInventory(int size, InventoryHolder holder, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String getTitle() { return title; }
    public void setHolder(InventoryHolder holder) { this.holder = holder; }

    @Override public InventoryHolder getHolder() { return holder; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = empty(item) ? null : item;
    }

    static boolean empty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (empty(stack)) continue;
            int left = stack.getAmount();
            int max = stack.getMaxStackSize();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack there = getItem(slot);
                if (there != null && there.isSimilar(stack) && there.getAmount() < max) {
                    int moved = Math.min(left, max - there.getAmount());
                    there.setAmount(there.getAmount() + moved);
                    setItem(slot, there);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, max));
                    setItem(slot, put);
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[getSize()];
        for (int i = 0; i < out.length; i++) out[i] = getItem(i);
        return out;
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSize(); i++) setItem(i, null);
    }

    /** The 54 slots of two joined chests: the left half's first. */
    static class Double extends StubInventory {
        private final Inventory left;
        private final Inventory right;

        Double(StubState.ChestState leftSide, StubState.ChestState rightSide) {
            super(0, null, "Large Chest");
            this.left = leftSide.getBlockInventory();
            this.right = rightSide.getBlockInventory();
            setHolder(new DoubleChest(this, leftSide, rightSide));
        }

        @Override public int getSize() { return left.getSize() + right.getSize(); }

        @Override
        public ItemStack getItem(int index) {
            return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
        }

        @Override
        public void setItem(int index, ItemStack item) {
            if (index < left.getSize()) left.setItem(index, item);
            else right.setItem(index - left.getSize(), item);
        }
    }

    /** 36 slots, the first nine the hotbar, the first of them in hand. */
    public static class OfPlayer extends StubInventory implements PlayerInventory {
        public OfPlayer(InventoryHolder holder) {
            // Only the 36 storage slots exist here, while a real player inventory also has armour
            // and off-hand slots, 41 in all.
            super(36, holder, "Inventory");
        }

        /**
         * The hand is fixed to slot 0 here, while a real player holds whichever hotbar slot is
         * selected.
         */
        @Override public ItemStack getItemInMainHand() { return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0); }
        @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }
        /** The stand-in's players hold nothing in the off hand. */
        @Override public ItemStack getItemInOffHand() { return new ItemStack(Material.AIR); }
    }

    @Override
    public String toString() {
        return title + Arrays.toString(getContents());
    }
}
