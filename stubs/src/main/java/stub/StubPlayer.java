// Stand-in for a server's player (stubs/): messages, permissions, inventory, open view and cursor,
// the block looked at, and clicks carried out as a client would.
package stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StubPlayer implements Player {
    private final StubServer server;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final StubInventory.OfPlayer inventory = new StubInventory.OfPlayer(this);
    private Location location;
    private boolean op;
    private StubView view;
    private ItemStack cursor;
    private Block target;
    public final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public Consumer<String> onMessage;

    StubPlayer(StubServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public StubWorld getWorld() { return (StubWorld) location.getWorld(); }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    /** Ops hold every permission, as a plug-in's permissions default to op. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        if (onMessage != null) onMessage.accept(message);
    }

    /**
     * The sound is only recorded; location, volume and pitch are ignored and nothing reaches a
     * client.
     */
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }
    @Override public StubInventory.OfPlayer getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired and any earlier view is replaced without being closed,
        // unlike a real server.
        view = new StubView(this, top, inventory);
        return view;
    }

    @Override public StubView getOpenInventory() { return view; }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is fired here, unlike a real server.
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
        view = null;
    }

    ItemStack getCursor() { return cursor; }
    void setCursor(ItemStack item) { cursor = StubInventory.empty(item) ? null : item; }

    public void lookAt(Block block) { target = block; }

    /** The block the host set with lookAt, else the air the player stands in. */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return target != null ? target : location.getBlock();
    }

    /** A left click (or shift-click) on a raw slot of the open view, carried out unless cancelled. */
    public void click(int rawSlot, boolean shift) {
        if (view == null) throw new IllegalStateException("no open view");
        ItemStack current = view.getItem(rawSlot);
        InventoryAction action;
        if (shift) action = current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        else if (current == null) action = cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL;
        else if (cursor == null) action = InventoryAction.PICKUP_ALL;
        else if (!current.isSimilar(cursor)) action = InventoryAction.SWAP_WITH_CURSOR;
        else action = current.getAmount() + cursor.getAmount() <= current.getMaxStackSize() ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;

        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT, action);
        server.callEvent(event);
        if (event.isCancelled() || view == null) return;
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY:
                Inventory other = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
                view.setItem(rawSlot, other.addItem(current).get(0));
                break;
            case PICKUP_ALL:
                cursor = current;
                view.setItem(rawSlot, null);
                break;
            case SWAP_WITH_CURSOR:
                view.setItem(rawSlot, cursor);
                cursor = current;
                break;
            case PLACE_ALL:
            case PLACE_SOME:
                if (current == null) {
                    view.setItem(rawSlot, cursor);
                    cursor = null;
                } else {
                    int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    view.setItem(rawSlot, current);
                    cursor.setAmount(cursor.getAmount() - moved);
                    setCursor(cursor);
                }
                break;
            default:
                break;
        }
    }
}
