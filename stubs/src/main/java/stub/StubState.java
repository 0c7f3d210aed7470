// Stand-in for a server's block states (stubs/): live views of a block, with its inventory for containers.
package stub;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

/**
 * Reads its type live from the block, unlike a Bukkit BlockState, which is a snapshot that keeps
 * the type it had when the state was taken.
 */
public class StubState implements BlockState {
    protected final StubBlock block;

    StubState(StubBlock block) {
        this.block = block;
    }

    @Override public Block getBlock() { return block; }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public Material getType() { return block.getType(); }

    /** Hopper or barrel. */
    static class ContainerState extends StubState implements Container {
        final StubInventory inventory;

        ContainerState(StubBlock block, int size) {
            super(block);
            this.inventory = new StubInventory(size, this, block.getType().name());
        }

        @Override public Inventory getInventory() { return inventory; }
    }

    static class ChestState extends ContainerState implements Chest {
        ChestState partner;

        ChestState(StubBlock block) {
            super(block, 27);
        }

        @Override public Inventory getBlockInventory() { return inventory; }

        /** The whole double chest's inventory once two chests joined. */
        @Override
        public Inventory getInventory() {
            if (partner == null) return inventory;
            boolean leftIsThis = block.getX() + block.getZ() < partner.block.getX() + partner.block.getZ();
            return leftIsThis ? new StubInventory.Double(this, partner) : new StubInventory.Double(partner, this);
        }
    }
}
