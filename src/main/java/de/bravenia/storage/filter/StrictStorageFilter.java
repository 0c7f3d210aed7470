/*
 * Enforces item rules on registered storage chests by cancelling inventory actions that would put
 * a refused item into them. The static decision method resolves the destination inventory to chest
 * positions via references, merges what StorageManager reports for those positions and their
 * enabled hoppers into one Decision, and the click, drag, move, pickup and place handlers cancel
 * their event whenever that result is not ALLOW. Refusals caused by a player are reported through
 * warn, which throttles messages per player. addChecked applies the same check to programmatic
 * inserts, and install registers the listeners.
 */
package de.bravenia.storage.filter;

import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageChest;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class StrictStorageFilter implements Listener {
    /**
     * ALLOW lets the item through; each of the other three values selects its own text in message,
     * with WRONG_ITEM also serving as the default.
     */
    public enum Decision { ALLOW, WRONG_ITEM, UNASSIGNED, CONFLICT }

    private final StorageManager manager;
    /**
     * Weak keys let an entry drop out once the player object is no longer referenced elsewhere;
     * values are System.nanoTime readings of the last warning sent, read only by warn.
     */
    private final Map<HumanEntity, Long> lastWarning = new WeakHashMap<>();

    /**
     * Actions that pick up, collect, clone to the cursor or drop, none of which puts an item into
     * the clicked slot, so onClick returns for them unchecked. Comparing names as strings means
     * constants absent from the running server's InventoryAction enum cause no linkage error.
     */
    private static final Set<String> IGNORED_ACTIONS = new HashSet<>(Arrays.asList(
        "NOTHING",
        "PICKUP_ALL",
        "PICKUP_SOME",
        "PICKUP_HALF",
        "PICKUP_ONE",
        "PICKUP_FROM_BUNDLE",
        "PICKUP_ALL_INTO_BUNDLE",
        "PICKUP_SOME_INTO_BUNDLE",
        "COLLECT_TO_CURSOR",
        "CLONE_STACK",
        "DROP_ALL_SLOT",
        "DROP_ONE_SLOT",
        "DROP_ALL_CURSOR",
        "DROP_ONE_CURSOR"
    ));

    public StrictStorageFilter(StorageManager manager) {
        this.manager = manager;
    }

    /**
     * Registriert die Schutzlogik.
     */
    public static void install(Plugin plugin, StorageManager manager) {
        // The main listener is registered first and unconditionally; catching Throwable around
        // Class.forName also covers linkage errors, so where LootGenerateEvent is absent only the
        // loot listener is left out.
        plugin.getServer().getPluginManager().registerEvents(new StrictStorageFilter(manager), plugin);

        try {
            Class.forName("org.bukkit.event.world.LootGenerateEvent");
            plugin.getServer().getPluginManager().registerEvents(new ModernStorageFilterListener(manager), plugin);
        } catch (Throwable ignored) {
            // LootGenerateEvent ist nicht vorhanden. Die uebrigen Listener bleiben aktiv.
        }
    }

    public static boolean empty(ItemStack item) {
        // Null, zero or negative amounts and AIR count as nothing to insert; decision allows such
        // stacks outright and addChecked skips them.
        return item == null || item.getAmount() <= 0 || item.getType() == Material.AIR;
    }

    /**
     * Liefert alle beteiligten Kistenpositionen.
     * Bei einem Klick direkt in einer Spielerkistenhaelfte liefert getHolder() nur eine Haelfte. Deshalb wird bei
     * einer Kiste zusaetzlich getInventory().getHolder() geprueft.
     */
    public static Set<ChestRef> references(Inventory inventory) {
        // A null inventory yields an empty immutable set, which decision reads as ALLOW and
        // protectedInventory as false.
        if (inventory == null) {
            return Collections.emptySet();
        }
        Set<ChestRef> refs = new LinkedHashSet<>(2);
        InventoryHolder holder = inventory.getHolder();
        addHolder(refs, holder);
        // For a Chest holder, chest.getInventory() gives the whole double chest inventory when the
        // block is one half; its DoubleChest holder then adds both halves, while for a single
        // chest the same position is offered again.
        if (holder instanceof Chest) {
            Chest chest = (Chest) holder;
            Inventory full = chest.getInventory();
            if (full != null) {
                addHolder(refs, full.getHolder());
            }
        }
        return refs;
    }

    private static void addHolder(Set<ChestRef> refs, InventoryHolder holder) {
        // A chest whose location has no world adds no reference, so its inventory is treated like
        // a non-storage inventory.
        if (holder instanceof Chest) {
            Chest chest = (Chest) holder;
            Location l = chest.getLocation();
            if (l.getWorld() != null) {
                refs.add(new ChestRef(l.getWorld().getName(), l.getBlockX(), l.getBlockY(), l.getBlockZ()));
            }
        } else if (holder instanceof DoubleChest) {
            DoubleChest doubleChest = (DoubleChest) holder;
            addHolder(refs, doubleChest.getLeftSide());
            addHolder(refs, doubleChest.getRightSide());
        }
    }

    /**
     * Collects flags over every referenced position: input and fallback come from the manager or
     * from enabled hoppers, while each storage chest and each enabled OUTPUT hopper counts as one
     * output whose filter is empty, contains the material, or does not. Empty items and non-chest
     * destinations return ALLOW before any lookup.
     */
    public static Decision decision(StorageManager manager, Inventory destination, ItemStack item) {
        if (empty(item)) {
            return Decision.ALLOW;
        }

        Set<ChestRef> refs = references(destination);
        if (refs.isEmpty()) {
            return Decision.ALLOW;
        }

        Material material = item.getType();
        boolean isInput = false;
        boolean isFallback = false;
        int outputCount = 0;
        boolean outputUnassigned = false;
        boolean outputForbidden = false;
        boolean outputMatch = false;

        for (ChestRef ref : refs) {
            if (manager.isInput(ref)) {
                isInput = true;
            }
            if (manager.isFallback(ref)) {
                isFallback = true;
            }
            StorageChest storage = manager.getStorageAt(ref);
            if (storage != null) {
                outputCount++;
                if (storage.getMaterials().isEmpty()) {
                    outputUnassigned = true;
                } else if (storage.getMaterials().contains(material)) {
                    outputMatch = true;
                } else {
                    outputForbidden = true;
                }
            }

            // Disabled hoppers are skipped entirely, so disabling one removes both its role and
            // its filter from the decision.
            for (StorageHopper hopper : manager.getHoppersAttachedTo(ref)) {
                if (!hopper.isEnabled()) {
                    continue;
                }
                if (hopper.getType() == StorageHopperType.INPUT) {
                    isInput = true;
                }
                if (hopper.getType() == StorageHopperType.FALLBACK) {
                    isFallback = true;
                }
                if (hopper.getType() == StorageHopperType.OUTPUT) {
                    outputCount++;
                    if (hopper.getFilterMaterials().isEmpty()) {
                        outputUnassigned = true;
                    } else if (hopper.getFilterMaterials().contains(material)) {
                        outputMatch = true;
                    } else {
                        outputForbidden = true;
                    }
                }
            }
        }

        // Any two roles across the referenced positions give CONFLICT regardless of the item: a
        // left half registered as input with an enabled OUTPUT hopper on the right half yields
        // isInput true and outputCount 1.
        if ((isInput && (isFallback || outputCount > 0)) || (isFallback && outputCount > 0)) {
            return Decision.CONFLICT;
        }
        // A match beats every other output: a storage mapped to STONE plus an unassigned OUTPUT
        // hopper still allows STONE. Without a match, an empty filter gives UNASSIGNED ahead of
        // WRONG_ITEM, and one of the two always applies here.
        if (outputCount > 0) {
            if (outputMatch) {
                return Decision.ALLOW;
            }
            if (outputUnassigned) {
                return Decision.UNASSIGNED;
            }
            if (outputForbidden) {
                return Decision.WRONG_ITEM;
            }
        }
        // A fallback chest without outputs refuses materials that isGloballyMapped reports and
        // accepts all others; an input-only chest accepts everything.
        if (isFallback) {
            if (manager.isGloballyMapped(material)) {
                return Decision.WRONG_ITEM;
            }
        }
        return Decision.ALLOW;
    }

    public static boolean protectedInventory(StorageManager manager, Inventory inventory) {
        Set<ChestRef> refs = references(inventory);
        if (refs.isEmpty()) {
            return false;
        }
        // One protected position is enough, so a single registered half protects the whole double
        // chest inventory.
        for (ChestRef ref : refs) {
            if (manager.isProtected(ref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fuegt nur erlaubte Items ein. Nicht passende Items werden unveraendert, nicht untergebrachte Reste mit ihrer
     * Restmenge in der zurueckgegebenen Map gemeldet, analog zur Rueckgabe von addItem.
     */
    public static HashMap<Integer, ItemStack> addChecked(Inventory destination, ItemStack[] items, StorageManager manager) {
        // Null arguments fail with a NullPointerException naming the parameter, before anything is
        // inserted.
        if (destination == null) {
            throw new NullPointerException("destination");
        }
        if (items == null) {
            throw new NullPointerException("items");
        }

        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        // Leftover keys are indexes into items, matching addItem's convention; empty entries
        // produce no key.
        for (int i = 0; i < items.length; i++) {
            ItemStack original = items[i];
            if (empty(original)) {
                continue;
            }
            // A refused stack is reported as a clone of the full original, and addItem is not
            // tried for it.
            if (decision(manager, destination, original) != Decision.ALLOW) {
                leftovers.put(i, original.clone());
                continue;
            }

            // addItem gets a clone so the caller's stack is not altered; its leftovers are summed,
            // so offering 64 with room for 40 records one clone of the original with amount 24.
            HashMap<Integer, ItemStack> remaining = destination.addItem(original.clone());
            int amount = 0;
            for (ItemStack rest : remaining.values()) {
                if (!empty(rest)) {
                    amount += rest.getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = original.clone();
                rest.setAmount(amount);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (event.isCancelled()) {
            return;
        }
        Inventory clicked = event.getClickedInventory();
        // A null clicked inventory or a negative raw slot means the click hit no inventory slot,
        // so there is nothing to check.
        if (clicked == null || event.getRawSlot() < 0) {
            return;
        }

        Inventory top = event.getView().getTopInventory();
        // Raw slots number the top inventory first, so a raw slot below its size lies in the top
        // inventory.
        boolean inTop = event.getRawSlot() < top.getSize();
        // Each branch below picks the destination and the incoming stack; an incoming stack left
        // null reaches decision as empty and is allowed.
        Inventory destination = clicked;
        ItemStack incoming = null;
        String action = event.getAction().name();

        if (event instanceof InventoryCreativeEvent) {
            incoming = event.getCursor();
        } else if (action.equals("MOVE_TO_OTHER_INVENTORY")) {
            destination = inTop ? event.getView().getBottomInventory() : top;
            incoming = event.getCurrentItem();
        } else if (action.equals("HOTBAR_SWAP") || action.equals("HOTBAR_MOVE_AND_READD")) {
            // Keys 0 to 8 bring that hotbar slot's item into the clicked slot; otherwise a
            // SWAP_OFFHAND click brings the off-hand item, and any other swap is refused outright
            // on a protected inventory.
            int key = event.getHotbarButton();
            if (key >= 0 && key <= 8) {
                incoming = event.getWhoClicked().getInventory().getItem(key);
            } else if ("SWAP_OFFHAND".equals(event.getClick().name())) {
                incoming = getOffHandItem(event.getWhoClicked());
            } else if (protectedInventory(manager, destination)) {
                reject(event, Decision.WRONG_ITEM);
                return;
            }
        } else if (action.equals("PLACE_ALL")
                || action.equals("PLACE_SOME")
                || action.equals("PLACE_ONE")
                || action.equals("SWAP_WITH_CURSOR")
                || action.equals("PLACE_ALL_INTO_BUNDLE")
                || action.equals("PLACE_SOME_INTO_BUNDLE")) {
            // These actions put the cursor stack, or part of it, into the clicked slot.
            incoming = event.getCursor();
        } else if (action.equals("PLACE_FROM_BUNDLE")) {
            // Direktes Ablegen aus einem Buendel in eine geschuetzte Kiste wird blockiert.
            if (protectedInventory(manager, destination)) {
                event.setCancelled(true);
                warn(event.getWhoClicked(), "\u00a7cBitte das Item zuerst im Spielerinventar aus dem B\u00fcndel nehmen.");
            }
            return;
        } else if (IGNORED_ACTIONS.contains(action)) {
            return;
        } else {
            // Unlisted actions have no item to check, so they are refused whenever the clicked
            // inventory, or on a shift-click the top inventory, is protected.
            if (protectedInventory(manager, destination) || (event.isShiftClick() && protectedInventory(manager, top))) {
                reject(event, Decision.WRONG_ITEM);
            }
            return;
        }

        Decision result = decision(manager, destination, incoming);
        if (result != Decision.ALLOW) {
            reject(event, result);
        }
    }

    private ItemStack getOffHandItem(HumanEntity entity) {
        if (entity == null) {
            return null;
        }
        try {
            // The method is looked up by reflection on the runtime inventory class; if it is
            // absent or fails, null is returned, which decision treats as empty and allows.
            Method m = entity.getInventory().getClass().getMethod("getItemInOffHand");
            return (ItemStack) m.invoke(entity.getInventory());
        } catch (Throwable ignored) {
            return null;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (event.isCancelled()) {
            return;
        }
        // Keys are raw slots of the view; each new stack is checked against the inventory owning
        // its slot, and the first refusal cancels the whole drag with one warning.
        for (Map.Entry<Integer, ItemStack> entry : event.getNewItems().entrySet()) {
            if (entry.getKey() < 0) {
                continue;
            }
            Inventory target = event.getView().getInventory(entry.getKey());
            Decision result = decision(manager, target, entry.getValue());
            if (result != Decision.ALLOW) {
                event.setCancelled(true);
                warn(event.getWhoClicked(), message(result));
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onMove(InventoryMoveItemEvent event) {
        if (event.isCancelled()) {
            return;
        }
        // Automatic transfers between inventories are cancelled without a message, as the event
        // names no player.
        if (decision(manager, event.getDestination(), event.getItem()) != Decision.ALLOW) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPickup(InventoryPickupItemEvent event) {
        if (event.isCancelled()) {
            return;
        }
        // The picked-up stack is checked against the receiving inventory; cancelling leaves the
        // item entity in the world.
        if (decision(manager, event.getInventory(), event.getItem().getItemStack()) != Decision.ALLOW) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (event.isCancelled() || !(event.getBlockPlaced().getState() instanceof Chest)) {
            return;
        }
        Chest chest = (Chest) event.getBlockPlaced().getState();
        Inventory inventory = chest.getInventory();
        Set<ChestRef> refs = references(inventory);
        Block placed = event.getBlockPlaced();
        Location location = placed.getLocation();
        ChestRef self = new ChestRef(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());

        // More than one reference means the new chest formed a double chest with a neighbour; a
        // protected neighbour refuses the placement so registration must follow the join.
        if (refs.size() > 1) {
            for (ChestRef ref : refs) {
                if (!ref.equals(self) && manager.isProtected(ref)) {
                    event.setCancelled(true);
                    warn(event.getPlayer(), "\u00a7cDoppelkiste zuerst bauen, danach registrieren.");
                    return;
                }
            }
        }

        // The new chest's contents are also checked against the joined registration; the first
        // non-ALLOW stack cancels the placement with its own message.
        for (ItemStack item : inventory.getContents()) {
            Decision result = decision(manager, inventory, item);
            if (result != Decision.ALLOW) {
                event.setCancelled(true);
                warn(event.getPlayer(), message(result));
                return;
            }
        }
    }

    /**
     * Cancels the click and sends the text for the decision, subject to warn's throttle.
     */
    private void reject(InventoryClickEvent event, Decision decision) {
        event.setCancelled(true);
        warn(event.getWhoClicked(), message(decision));
    }

    private static String message(Decision decision) {
        // Handlers call this only with refusals; any value without its own case, including
        // WRONG_ITEM, gets the default text.
        switch (decision) {
            case CONFLICT:
                return "\u00a7cDiese Doppelkiste hat widerspr\u00fcchliche Registrierungen. Bitte die Zuordnung korrigieren.";
            case UNASSIGNED:
                return "\u00a7cDieser Lagerkiste ist noch kein Item zugewiesen. Nutze /lager map <MATERIAL> oder das Trichter-Men\u00fc.";
            case WRONG_ITEM:
            default:
                return "\u00a7cDieses Item ist f\u00fcr diese Kiste nicht freigegeben.";
        }
    }

    private void warn(HumanEntity player, String text) {
        // nanoTime differences stay valid if the wall clock changes; a warning 0.4 s after the
        // last one is dropped and does not reset the one-second (1000000000 ns) window.
        long now = System.nanoTime();
        Long previous = lastWarning.get(player);
        if (previous == null || now - previous >= 1000000000L) {
            lastWarning.put(player, now);
            player.sendMessage("\u00a76[Lager] " + text);
        }
    }
}
