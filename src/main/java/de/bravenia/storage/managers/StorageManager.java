/*
 * Routes items from registered input containers into registered target containers on a repeating
 * Bukkit timer, and keeps those registrations in a YAML file. start() reads config.yml, then loads
 * storage_data.yml into the in-memory maps, then schedules processSortingCycle. Each cycle spends
 * one shared item quota, first on enabled INPUT hoppers and then on input chests. For each stack,
 * findBestDestination picks a target in a fixed order: OUTPUT hoppers with a matching filter, then
 * storage chests with a matching material, then FALLBACK hoppers, then the single fallback chest.
 * StrictStorageFilter.addChecked performs the insert, and whatever it reports as leftover stays in
 * the source slot. Every successful change through the add, remove, map and unmap methods rewrites
 * the whole data file at once.
 */
package de.bravenia.storage.managers;

import de.bravenia.storage.filter.StrictStorageFilter;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.models.StorageChest;
import de.bravenia.storage.models.StorageHopper;
import de.bravenia.storage.models.StorageHopperType;
import de.bravenia.storage.util.XStorageVersion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Allgemeiner Storage-Manager: verwaltet a) Speicher-Hopper,
 * b) Speicherkisten, c) Input-Kisten, d) Fallback-Kiste.
 *
 * <p>
 * Items werden periodisch von Input-Kisten in passende Speicher verteilt.
 * </p>
 */
public class StorageManager {

    /**
     * Supplies config.yml, the logger, the scheduler owner and the argument passed to
     * StorageHopperItem.registerRecipes.
     */
    private final Plugin plugin;
    /**
     * Holds every registration plus the sorted-item counter and the next storage id; config.yml is
     * kept separately through the plugin.
     */
    private final File dataFile;

    // ===== Datenbank =====
    private final Map<ChestRef, StorageHopper> hoppers = new ConcurrentHashMap<>();
    /**
     * Storage chests keyed by their chest ref; the hoppers map above is keyed by the hopper's own
     * ref, not by its id, so a second hopper put at the same ref replaces the first.
     */
    private final Map<ChestRef, StorageChest> storages = new ConcurrentHashMap<>();
    /**
     * Concurrent key set; the sorting cycle still copies it before iterating so it walks a fixed
     * snapshot.
     */
    private final Set<ChestRef> inputs = ConcurrentHashMap.newKeySet();
    /**
     * At most one global fallback chest; null means none, and findBestDestination then skips this
     * last step.
     */
    private ChestRef fallback;
    /**
     * Counter behind the generated storage ids; it only grows, and it is persisted as next-id so
     * ids are not reused after a restart.
     */
    private int nextStorageId = 1;

    // ===== Sortierung =====
    private BukkitTask sortingTask;
    /**
     * Lifetime count of moved items, saved as total-sorted and restored by load().
     */
    private final AtomicLong totalItemsSorted = new AtomicLong(0);

    // ===== Config =====
    private String language = "en";
    /**
     * Enabled gates only the timer: startSortingTask returns without scheduling when it is false.
     */
    private boolean enabled = true;
    /**
     * Timer delay and period in ticks; loadConfig never lets it drop below 2.
     */
    private int scanIntervalTicks = 10;
    /**
     * Item budget shared by all sources in one cycle; loadConfig clamps it to at least 1.
     */
    private int maxItemsPerCycle = 128;
    /**
     * When false, containers in unloaded chunks are treated as unreachable by getInventoryAt.
     */
    private boolean loadChunks = false;
    private boolean particlesEnabled = true;
    private boolean soundsEnabled = true;

    /**
     * Only builds paths; nothing is read until start() or load() is called.
     */
    public StorageManager(Plugin plugin, File dataFolder) {
        this.plugin = plugin;
        this.dataFile = new File(dataFolder, "storage_data.yml");
    }

    // ==========================================
    // LIFECYCLE
    // ==========================================

    public void start() {
        // Config is read first because startSortingTask uses enabled, scanIntervalTicks and
        // maxItemsPerCycle, and load() must fill the maps before the first cycle runs.
        loadConfig();
        load();
        startSortingTask();
    }

    public void shutdown() {
        // The timer is cancelled before the save so no cycle changes inventories or the counter
        // while the state is written out.
        if (sortingTask != null) {
            sortingTask.cancel();
            sortingTask = null;
        }
        save();
    }

    // ==========================================
    // CONFIG
    // ==========================================

    public void loadConfig() {
        // Unknown or missing values fall back to defaults and out-of-range numbers are clamped.
        // For example, an interval of 0 becomes 2 and a max-items of -5 becomes 1.
        FileConfiguration cfg = plugin.getConfig();
        // Lowercased first so "DE" is accepted; any value other than de or en then becomes en.
        this.language = cfg.getString("language", "en").toLowerCase(Locale.ROOT);
        if (!"de".equals(language) && !"en".equals(language)) {
            language = "en";
        }
        this.enabled = cfg.getBoolean("enabled", true);
        this.scanIntervalTicks = Math.max(2, cfg.getInt("sorting.scan-interval-ticks", 10));
        this.maxItemsPerCycle = Math.max(1, cfg.getInt("sorting.max-items-per-cycle", 128));
        this.loadChunks = cfg.getBoolean("storage.load-chunks", false);
        this.particlesEnabled = cfg.getBoolean("effects.particles", true);
        this.soundsEnabled = cfg.getBoolean("effects.sounds", true);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String lang) {
        // Null and any value other than de, in any case, are stored as en; the choice is written
        // to config.yml right away and recipes are registered again with the new language flag.
        String clean = (lang != null && lang.equalsIgnoreCase("de")) ? "de" : "en";
        this.language = clean;
        plugin.getConfig().set("language", clean);
        plugin.saveConfig();
        StorageHopperItem.registerRecipes(plugin, isDe());
    }

    public boolean isDe() {
        return "de".equalsIgnoreCase(language);
    }

    // ==========================================
    // SORTIERTASK
    // ==========================================

    public void startSortingTask() {
        // Any earlier task is cancelled first, so repeated calls leave at most one timer from this
        // manager; when disabled, the cancel alone stops sorting.
        if (sortingTask != null) {
            sortingTask.cancel();
            sortingTask = null;
        }
        if (!enabled)
            return;

        // runTaskTimer runs on the server main thread, so cycles touch block states and
        // inventories from the same thread as normal game logic.
        sortingTask = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                // Exceptions are caught per run and only their message is logged, so one failing
                // cycle does not stop the later ones.
                try {
                    processSortingCycle(maxItemsPerCycle);
                } catch (Throwable t) {
                    plugin.getLogger().warning("Fehler im Sortierzyklus: " + t.getMessage());
                }
            }
        }, scanIntervalTicks, scanIntervalTicks);
    }

    /**
     * The quota is shared across every source in order, so early sources can use it all up. For
     * example, with a quota of 128 and a first input hopper holding 200 movable items, 128 move
     * from it and the loop stops before any input chest is reached.
     */
    public void processSortingCycle(int maxItems) {
        int remainingQuota = maxItems;

        // 1. Input-Kisten: Items aus Truhen über Hoppern oder direkt
        // Inputs
        for (StorageHopper hopper : hoppers.values()) {
            if (remainingQuota <= 0)
                break;
            // Only enabled INPUT hoppers feed items; OUTPUT and FALLBACK hoppers are targets and
            // are skipped here.
            if (!hopper.isEnabled() || hopper.getType() != StorageHopperType.INPUT)
                continue;

            Inventory sourceInv = getSourceInventory(hopper);
            if (sourceInv == null)
                continue;

            remainingQuota -= sortFromInventory(sourceInv, hopper.getRef(), remainingQuota);
        }

        // Input chests come after the input hoppers and get only the quota those left over.
        for (ChestRef inputRef : new ArrayList<>(inputs)) {
            if (remainingQuota <= 0)
                break;
            Inventory sourceInv = getInventoryAt(inputRef);
            if (sourceInv == null)
                continue;

            remainingQuota -= sortFromInventory(sourceInv, inputRef, remainingQuota);
        }
    }

    /**
     * Liefert das effektive Quell-Inventar eines INPUT-Hoppers: bevorzugt die direkt
     * angehaengte Truhe (attachedChestRef), falls dort Items liegen; sonst die
     * Hopper-Position selbst.
     */
    private Inventory getSourceInventory(StorageHopper hopper) {
        // An attached chest is used only when it is reachable and holds at least one item;
        // otherwise the hopper's own inventory is drained, so one hopper never pulls from both in
        // the same cycle.
        if (hopper.getAttachedChestRef() != null) {
            Inventory inv = getInventoryAt(hopper.getAttachedChestRef());
            if (inv != null && hasAnyItem(inv))
                return inv;
        }
        return getInventoryAt(hopper.getRef());
    }

    /**
     * Counts a slot only if it is non-null, not AIR and has a positive amount, the same test the
     * sorting loop uses.
     */
    private boolean hasAnyItem(Inventory inv) {
        for (ItemStack it : inv.getContents()) {
            if (it != null && it.getType() != Material.AIR && it.getAmount() > 0)
                return true;
        }
        return false;
    }

    /**
     * Verschiebt Items aus einem Quellinventar in passende Speicher.
     * Wirft sortierte Items aus dem Input raus.
     */
    private int sortFromInventory(Inventory sourceInv, ChestRef sourceRef, int quota) {
        // Returns how many items actually left the source. The caller subtracts this from its
        // quota, so items that were rejected do not use up budget.
        int moved = 0;
        // getContents gives the slot array; later writes to the source go through setItem so the
        // change reaches the live inventory.
        ItemStack[] contents = sourceInv.getContents();

        for (int slot = 0; slot < contents.length && moved < quota; slot++) {
            ItemStack item = contents[slot];
            if (item == null || item.getType() == Material.AIR || item.getAmount() <= 0)
                continue;

            // Limited by both the stack and the remaining quota. For example, a stack of 64 with
            // 20 quota left moves at most 20.
            int toMove = Math.min(item.getAmount(), quota - moved);
            Material mat = item.getType();

            Destination target = findBestDestination(mat);
            // With no destination for this material the stack stays where it is and the loop goes
            // on to the next slot.
            if (target == null)
                continue;

            // Items in Ziel schieben (mit Sperren-Check) und uebrig gebliebene
            // Items im Source-Inventar belassen.
            ItemStack transferStack = item.clone();
            // A clone with the capped amount is offered, so the source stack is not changed until
            // the real number moved is known.
            transferStack.setAmount(toMove);
            HashMap<Integer, ItemStack> leftover = StrictStorageFilter
                    .addChecked(target.inventory(), new ItemStack[] { transferStack }, this);

            // The leftover map holds what the target did not accept; summing it gives the part
            // that has to stay in the source.
            int leftoverAmount = 0;
            for (ItemStack left : leftover.values()) {
                if (left != null && left.getType() != Material.AIR) {
                    leftoverAmount += left.getAmount();
                }
            }

            // For example, toMove 64 with 10 left over gives 54 moved; the slot keeps 10, and
            // quota - moved shrinks by 54 for the next slot.
            int successfullyMoved = toMove - leftoverAmount;
            // A fully rejected transfer adds nothing to moved, makes no effect and leaves the slot
            // as it was.
            if (successfullyMoved <= 0)
                continue;

            moved += successfullyMoved;
            totalItemsSorted.addAndGet(successfullyMoved);

            // Slot im Source verkleinern oder leeren
            int remainingInSlot = item.getAmount() - successfullyMoved;
            if (remainingInSlot <= 0) {
                // A slot that is used up is cleared outright instead of being left with an amount
                // of 0.
                sourceInv.setItem(slot, null);
            } else {
                item.setAmount(remainingInSlot);
                sourceInv.setItem(slot, item);
            }

            playTransferEffect(sourceRef, target.ref());
        }

        return moved;
    }

    /**
     * Pairs the chosen inventory with the ref to aim the transfer effect at; for hoppers this is
     * the hopper's ref even when the inventory belongs to its attached chest.
     */
    private static final class Destination {
        private final Inventory inventory;
        private final ChestRef ref;

        public Destination(Inventory inventory, ChestRef ref) {
            this.inventory = inventory;
            this.ref = ref;
        }

        public Inventory inventory() {
            return inventory;
        }

        public ChestRef ref() {
            return ref;
        }
    }

    /**
     * Findet das beste Ziel-Inventar für ein Material.
     * Prioritaet: 1) Ausgangs-Hopper (nach Auslastung), 2) Speicherkisten, 3)
     * Fallback.
     */
    private Destination findBestDestination(Material material) {
        // 1. Ausgangs-Hopper mit passendem Filter (sortieren nach Auslastung)
        List<StorageHopper> matchingHoppers = new ArrayList<>();
        // Only enabled OUTPUT hoppers whose filter holds this exact material are considered in the
        // first step.
        for (StorageHopper h : hoppers.values()) {
            if (!h.isEnabled() || h.getType() != StorageHopperType.OUTPUT)
                continue;
            if (!h.getFilterMaterials().contains(material))
                continue;
            matchingHoppers.add(h);
        }

        // Sortiere nach Füllstand (weniger gefüllt = besser)
        Collections.sort(matchingHoppers, new Comparator<StorageHopper>() {
            @Override
            public int compare(StorageHopper o1, StorageHopper o2) {
                // Lower occupied-slot counts come first. For example, hoppers with 1 and 3 used
                // slots are tried in that order, and unreachable ones report Integer.MAX_VALUE and
                // so come last.
                return Integer.compare(getHopperFillLevel(o1), getHopperFillLevel(o2));
            }
        });

        for (StorageHopper h : matchingHoppers) {
            Inventory inv = getTargetInventory(h);
            // A candidate is accepted only if it can take at least one more of this material;
            // being first in the sort order alone is not enough.
            if (inv != null && getFreeSpaceFor(inv, material) > 0) {
                return new Destination(inv, h.getRef());
            }
        }

        // 2. Speicherkisten mit passendem Filter
        List<StorageChest> matchingChests = new ArrayList<>();
        // Storage chests have no enabled flag, so every chest with the material in its list is a
        // candidate.
        for (StorageChest sc : storages.values()) {
            if (sc.getMaterials().contains(material)) {
                matchingChests.add(sc);
            }
        }

        // Sortiere nach belegter Slot-Anzahl (weniger belegt = besser)
        Collections.sort(matchingChests, new Comparator<StorageChest>() {
            @Override
            public int compare(StorageChest o1, StorageChest o2) {
                // Same rule as for hoppers: fewer used slots first, unreachable chests (MAX_VALUE)
                // last.
                return Integer.compare(getOccupiedSlots(o1.getRef()), getOccupiedSlots(o2.getRef()));
            }
        });

        for (StorageChest sc : matchingChests) {
            Inventory inv = getInventoryAt(sc.getRef());
            if (inv != null && getFreeSpaceFor(inv, material) > 0) {
                return new Destination(inv, sc.getRef());
            }
        }

        // 3. Fallback-Hopper oder globaler Fallback
        for (StorageHopper h : hoppers.values()) {
            // FALLBACK hoppers take any material because no filter is checked; they are tried in
            // map iteration order with no fill-level sort.
            if (!h.isEnabled() || h.getType() != StorageHopperType.FALLBACK)
                continue;
            Inventory inv = getTargetInventory(h);
            if (inv != null && getFreeSpaceFor(inv, material) > 0) {
                return new Destination(inv, h.getRef());
            }
        }

        // The global fallback chest is the last choice, and only if it has room for this material.
        if (fallback != null) {
            Inventory inv = getInventoryAt(fallback);
            if (inv != null && getFreeSpaceFor(inv, material) > 0) {
                return new Destination(inv, fallback);
            }
        }

        // Null tells sortFromInventory to leave the stack in the source for this cycle.
        return null;
    }

    /**
     * Liefert das Ziel-Inventar eines Hoppers: bevorzugt die direkt angehaengte
     * Truhe, sonst das Inventar an der Hopper-Position selbst.
     */
    private Inventory getTargetInventory(StorageHopper hopper) {
        // Unlike getSourceInventory, the attached chest is used whenever it is reachable, full or
        // not; the hopper's own inventory is used only when the chest cannot be reached.
        if (hopper.getAttachedChestRef() != null) {
            Inventory inv = getInventoryAt(hopper.getAttachedChestRef());
            if (inv != null)
                return inv;
        }
        return getInventoryAt(hopper.getRef());
    }

    private int getHopperFillLevel(StorageHopper hopper) {
        // When an attached chest is set its slots are counted even if it cannot be reached, in
        // which case the result is Integer.MAX_VALUE.
        if (hopper.getAttachedChestRef() != null) {
            return getOccupiedSlots(hopper.getAttachedChestRef());
        }
        return getOccupiedSlots(hopper.getRef());
    }

    // ==========================================
    // ALLGEMEINE UTILITIES
    // ==========================================

    public int getFreeSpaceFor(Inventory inv, Material material) {
        // Adds a full stack of room for each empty slot and the missing part of each same-material
        // stack; slots with other items add nothing. For example, 27 slots holding one stone stack
        // of 40, for stone (max 64): 26 * 64 + 24 = 1688.
        int free = 0;
        int maxStack = material.getMaxStackSize();
        for (ItemStack it : inv.getContents()) {
            if (it == null || it.getType() == Material.AIR) {
                free += maxStack;
            } else if (it.getType() == material) {
                free += Math.max(0, maxStack - it.getAmount());
            }
        }
        return free;
    }

    public int getOccupiedSlots(ChestRef ref) {
        Inventory inv = getInventoryAt(ref);
        // Integer.MAX_VALUE marks an inventory that cannot be reached, so fill-level sorts always
        // put it last.
        if (inv == null)
            return Integer.MAX_VALUE;

        int occupied = 0;
        for (ItemStack it : inv.getContents()) {
            if (it != null && it.getType() != Material.AIR && it.getAmount() > 0) {
                occupied++;
            }
        }
        return occupied;
    }

    public Inventory getInventoryAt(ChestRef ref) {
        if (ref == null)
            return null;

        // Returns null for unloaded chunks unless storage.load-chunks is set, so targets and
        // sources there are skipped for the cycle.
        if (!ref.isChunkLoaded() && !loadChunks) {
            return null;
        }

        Block block = ref.block();
        if (block == null)
            return null;

        // Any block whose state is an InventoryHolder counts, so hoppers, chests and other
        // containers all resolve to their inventory; anything else gives null.
        if (block.getState() instanceof InventoryHolder) {
            InventoryHolder holder = (InventoryHolder) block.getState();
            return holder.getInventory();
        }
        return null;
    }

    /**
     * Erkennt eine direkt an den Hopper-Block angeschlossene Truhe.
     *
     * @param hopperBlock Der Block des Hoppers
     * @return Die Ref auf die Truhe oder null falls keine vorhanden
     */
    public ChestRef detectAttachedChest(Block hopperBlock) {
        // Three strategies are tried in order, and the first chest found wins. If a facing is
        // found but does not point at a chest, the next strategy still runs, so a neighbouring
        // chest can be picked even when the hopper points elsewhere.
        if (hopperBlock == null)
            return null;

        // Versuch 1: BlockData mit Facing (reflexiv, damit es ohne diese API nicht crasht)
        try {
            // Looked up through reflection; if the method is missing, the data has no getFacing,
            // or any call fails, the catch swallows it and the legacy attempt runs.
            Method getBlockData = Block.class.getMethod("getBlockData");
            Object bd = getBlockData.invoke(hopperBlock);
            if (bd != null) {
                Method getFacing = bd.getClass().getMethod("getFacing");
                BlockFace facing = (BlockFace) getFacing.invoke(bd);
                if (facing != null) {
                    Block targetBlock = hopperBlock.getRelative(facing);
                    if (isChestBlock(targetBlock)) {
                        return canonical(targetBlock);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Versuch 2: Legacy-Datenbyte (untere 3 Bits = Richtung)
        try {
            Method getData = Block.class.getMethod("getData");
            // The low three bits carry the direction; values not in the table leave facing null,
            // and the neighbour scan then decides.
            byte data = (byte) getData.invoke(hopperBlock);
            int facingId = data & 0x7;
            BlockFace facing = null;
            // Hopper-Facing IDs: 0=DOWN, 2=NORTH, 3=SOUTH, 4=WEST, 5=EAST
            if (facingId == 0) facing = BlockFace.DOWN;
            else if (facingId == 2) facing = BlockFace.NORTH;
            else if (facingId == 3) facing = BlockFace.SOUTH;
            else if (facingId == 4) facing = BlockFace.WEST;
            else if (facingId == 5) facing = BlockFace.EAST;
            if (facing != null) {
                Block targetBlock = hopperBlock.getRelative(facing);
                if (isChestBlock(targetBlock)) {
                    return canonical(targetBlock);
                }
            }
        } catch (Throwable ignored) {
        }

        // Versuch 3: Fallback - alle angrenzenden Bloecke scannen
        BlockFace[] faces = {
                BlockFace.DOWN,
                BlockFace.NORTH,
                BlockFace.SOUTH,
                BlockFace.EAST,
                BlockFace.WEST,
                BlockFace.UP
        };
        // The order of the array sets priority: a chest below wins over chests at the sides, and
        // one above is taken only when no other side has a chest.
        for (BlockFace face : faces) {
            Block adjacent = hopperBlock.getRelative(face);
            if (isChestBlock(adjacent)) {
                return canonical(adjacent);
            }
        }
        return null;
    }

    /**
     * Delegates to the version helper so every chest check in this manager uses the same rule.
     */
    public static boolean isChestBlock(Block block) {
        return XStorageVersion.isChestBlock(block);
    }

    /** Normalisiert eine Referenz: Doppeltruhen werden auf ihre linke Haelfte abgebildet */
    public ChestRef canonical(Block block) {
        // For a double chest both halves map to the left half's block, so either half yields the
        // same ChestRef; single chests, other blocks, or a left side that is not a Chest map to
        // the block itself.
        if (block == null) return null;
        if (block.getState() instanceof Chest) {
            Chest chest = (Chest) block.getState();
            Inventory inv = chest.getInventory();
            if (inv.getHolder() instanceof DoubleChest) {
                DoubleChest doubleChest = (DoubleChest) inv.getHolder();
                if (doubleChest.getLeftSide() instanceof Chest) {
                    Chest left = (Chest) doubleChest.getLeftSide();
                    return ChestRef.from(left.getBlock());
                }
            }
        }
        return ChestRef.from(block);
    }

    /**
     * Does nothing when either ref is null or both effect kinds are disabled.
     */
    private void playTransferEffect(ChestRef from, ChestRef to) {
        if (from == null || to == null)
            return;
        if (!particlesEnabled && !soundsEnabled)
            return;

        Location fromLoc = from.location();
        Location toLoc = to.location();

        // Each end gets its effect only if its chunk is loaded, so the source and target sides are
        // decided on their own.
        if (fromLoc != null && from.isChunkLoaded()) {
            // The offset moves the point from the block corner to its horizontal centre, slightly
            // above the middle in height.
            Location center = fromLoc.clone().add(0.5, 0.6, 0.5);
            if (particlesEnabled)
                XStorageVersion.spawnPortalParticle(center, 8);
            if (soundsEnabled)
                XStorageVersion.playPickup(center);
        }

        if (toLoc != null && to.isChunkLoaded()) {
            Location center = toLoc.clone().add(0.5, 0.6, 0.5);
            if (particlesEnabled)
                XStorageVersion.spawnPortalParticle(center, 8);
            if (soundsEnabled)
                XStorageVersion.playSound(null, center,
                        "BLOCK_AMETHYST_BLOCK_CHIME", "ORB_PICKUP", 0.4f, 1.6f);
        }
    }

    // ==========================================
    // Hopper-CRUD
    // ==========================================

    public boolean addHopper(StorageHopper hopper) {
        // Unlike addInput, addStorage and setFallback, no isRegistered check is made; an existing
        // hopper at the same ref is replaced.
        if (hopper == null || hopper.getRef() == null)
            return false;
        hoppers.put(hopper.getRef(), hopper);
        save();
        return true;
    }

    public StorageHopper getHopperAt(ChestRef ref) {
        return ref != null ? hoppers.get(ref) : null;
    }

    public boolean removeHopper(ChestRef ref) {
        if (ref == null)
            return false;
        // Only the hopper map is touched; use remove(ref) to clear a ref from every role at once.
        StorageHopper removed = hoppers.remove(ref);
        if (removed != null) {
            save();
            return true;
        }
        return false;
    }

    public Collection<StorageHopper> getHoppers() {
        // Read-only view of the live map values, so later additions and removals show up in it.
        return Collections.unmodifiableCollection(hoppers.values());
    }

    public List<StorageHopper> getPlayerHoppers(UUID playerId) {
        // The empty list returned for null is immutable; otherwise the caller gets a new list of
        // hoppers whose owner equals the id.
        if (playerId == null) return Collections.emptyList();
        List<StorageHopper> list = new ArrayList<>();
        for (StorageHopper h : hoppers.values()) {
            if (playerId.equals(h.getOwner())) {
                list.add(h);
            }
        }
        return list;
    }

    /** Liefert alle Hoppers, die an einer Truhe angeschlossen sind (attached or same-ref) */
    public List<StorageHopper> getHoppersAttachedTo(ChestRef chestRef) {
        if (chestRef == null) return Collections.emptyList();
        List<StorageHopper> list = new ArrayList<>();
        for (StorageHopper h : hoppers.values()) {
            // Matches hoppers attached to the chest as well as a hopper whose own ref is this ref.
            if (chestRef.equals(h.getAttachedChestRef()) || chestRef.equals(h.getRef())) {
                list.add(h);
            }
        }
        return list;
    }

    // ==========================================
    // Kisten-CRUD
    // ==========================================

    public boolean addInput(ChestRef ref) {
        // A ref can hold only one role: anything already an input, storage, fallback or hopper is
        // rejected.
        if (ref == null || isRegistered(ref))
            return false;
        boolean ok = inputs.add(ref);
        if (ok)
            save();
        return ok;
    }

    public String addStorage(ChestRef ref) {
        if (ref == null || isRegistered(ref))
            return null;
        // Padded to at least three digits. For example, counter 7 gives truhe-007 and 1234 gives
        // truhe-1234; the counter is only increased after the registration check passes.
        String id = "truhe-" + String.format("%03d", nextStorageId++);
        storages.put(ref, new StorageChest(id, ref));
        save();
        return id;
    }

    /**
     * Clears the ref from every role in turn and saves once, only if at least one role was
     * removed.
     */
    public boolean remove(ChestRef ref) {
        if (ref == null)
            return false;
        boolean changed = inputs.remove(ref);
        if (storages.remove(ref) != null)
            changed = true;
        // Compared as ref.equals(fallback) so a null fallback is handled without a separate check.
        if (ref.equals(fallback)) {
            fallback = null;
            changed = true;
        }
        if (hoppers.remove(ref) != null)
            changed = true;
        if (changed)
            save();
        return changed;
    }

    public boolean setFallback(ChestRef ref) {
        // Rejects any ref already registered, including the current fallback, so calling it again
        // with the same chest returns false; otherwise the old fallback is replaced.
        if (ref == null || isRegistered(ref))
            return false;
        fallback = ref;
        save();
        return true;
    }

    public boolean map(ChestRef ref, Material mat) {
        // A storage chest at the ref takes priority over a hopper there; the file is saved only
        // when the underlying add reports a change.
        StorageChest chest = storages.get(ref);
        if (chest != null) {
            boolean ok = chest.addMaterial(mat);
            if (ok)
                save();
            return ok;
        }

        StorageHopper hopper = hoppers.get(ref);
        if (hopper != null) {
            boolean ok = hopper.addFilterMaterial(mat);
            if (ok)
                save();
            return ok;
        }

        return false;
    }

    public boolean unmap(ChestRef ref, Material mat) {
        // Same lookup order as map; returns false when the ref is neither a storage chest nor a
        // hopper.
        StorageChest chest = storages.get(ref);
        if (chest != null) {
            boolean ok = chest.removeMaterial(mat);
            if (ok)
                save();
            return ok;
        }

        StorageHopper hopper = hoppers.get(ref);
        if (hopper != null) {
            boolean ok = hopper.removeFilterMaterial(mat);
            if (ok)
                save();
            return ok;
        }

        return false;
    }

    public boolean isRegistered(ChestRef ref) {
        // Covers all four roles; the registration methods use it so one ref holds at most one role
        // through them.
        return ref != null && (inputs.contains(ref) || storages.containsKey(ref) || ref.equals(fallback) || hoppers.containsKey(ref));
    }

    public boolean isInput(ChestRef ref) {
        return ref != null && inputs.contains(ref);
    }

    public boolean isFallback(ChestRef ref) {
        return ref != null && ref.equals(fallback);
    }

    /** Prueft ob ein Block von den Storage-Regeln geschuetzt ist (Storage-Chest, Fallback, Hopper oder angehaengter Part). */
    public boolean isProtected(ChestRef ref) {
        if (ref == null) return false;
        // Unlike isRegistered, input chests do not count as protected, while chests attached to
        // hoppers do.
        if (storages.containsKey(ref) || ref.equals(fallback)) return true;
        for (StorageHopper h : hoppers.values()) {
            if (ref.equals(h.getRef()) || ref.equals(h.getAttachedChestRef())) return true;
        }
        return false;
    }

    public StorageChest getStorageAt(ChestRef ref) {
        return ref != null ? storages.get(ref) : null;
    }

    /**
     * Prueft global, ob ein gegebenes Material irgendwo als Filter hinterlegt ist.
     */
    public boolean isGloballyMapped(Material mat) {
        // Only storage chests and OUTPUT hoppers count, and disabled hoppers are included;
        // fallback targets never make a material mapped.
        for (StorageChest sc : storages.values()) {
            if (sc.getMaterials().contains(mat)) return true;
        }
        for (StorageHopper sh : hoppers.values()) {
            if (sh.getType() == StorageHopperType.OUTPUT && sh.getFilterMaterials().contains(mat)) return true;
        }
        return false;
    }

    public Collection<StorageChest> getStorages() {
        return Collections.unmodifiableCollection(storages.values());
    }

    public Set<ChestRef> getInputs() {
        return Collections.unmodifiableSet(inputs);
    }

    public ChestRef getFallback() {
        return fallback;
    }

    public long getTotalItemsSorted() {
        return totalItemsSorted.get();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Kept in config.yml like the language, so a restart keeps the switch.
        plugin.getConfig().set("enabled", enabled);
        plugin.saveConfig();
        // Rescheduling also picks up the current interval and quota values.
        startSortingTask(); // startet oder stoppt den Sortiertask je nach Zustand
    }

    // ==========================================
    // PERSIST
    // ==========================================

    public void load() {
        // With no data file the current in-memory state is left as it is; otherwise all four roles
        // are cleared and rebuilt from the file.
        if (!dataFile.exists())
            return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);

        hoppers.clear();
        storages.clear();
        inputs.clear();
        fallback = null;

        nextStorageId = yaml.getInt("next-id", 1);
        totalItemsSorted.set(yaml.getLong("total-sorted", 0));

        // Hoppers laden
        ConfigurationSection hoppersSec = yaml.getConfigurationSection("hoppers");
        if (hoppersSec != null) {
            // Each key is the hopper id, parsed as a UUID; entries without a ref section or with
            // no world are skipped.
            for (String key : hoppersSec.getKeys(false)) {
                ConfigurationSection hSec = hoppersSec.getConfigurationSection(key);
                if (hSec == null)
                    continue;

                ChestRef ref = readRef(hSec.getConfigurationSection("ref"));
                if (ref == null)
                    continue;

                ChestRef attached = readRef(hSec.getConfigurationSection("attached"));
                String typeStr = hSec.getString("type", "INPUT");
                StorageHopperType type;
                try {
                    // Unknown type names fall back to INPUT instead of failing the load.
                    type = StorageHopperType.valueOf(typeStr);
                } catch (IllegalArgumentException e) {
                    type = StorageHopperType.INPUT;
                }

                String ownerStr = hSec.getString("owner");
                UUID owner = ownerStr != null ? UUID.fromString(ownerStr) : null;
                boolean enabled = hSec.getBoolean("enabled", true);

                StorageHopper hopper = new StorageHopper(
                        UUID.fromString(key),
                        ref,
                        attached,
                        type,
                        owner,
                        enabled);

                List<String> mats = hSec.getStringList("materials");
                for (String m : mats) {
                    // Names that matchMaterial cannot resolve are dropped, so a renamed material
                    // quietly leaves the filter.
                    Material mat = Material.matchMaterial(m);
                    if (mat != null)
                        hopper.addFilterMaterial(mat);
                }

                // Keyed by the hopper's ref, as addHopper does, so two entries with the same ref
                // leave only the later one.
                hoppers.put(ref, hopper);
            }
        }

        // Inputs laden
        List<Map<?, ?>> inputList = yaml.getMapList("inputs");
        // Inputs are stored as a plain list of maps rather than sections, so the map overload of
        // readRef reads them.
        for (Map<?, ?> map : inputList) {
            ChestRef ref = readRef(map);
            if (ref != null)
                inputs.add(ref);
        }

        // Fallback laden
        if (yaml.isConfigurationSection("fallback")) {
            fallback = readRef(yaml.getConfigurationSection("fallback"));
        }

        // Storages laden
        ConfigurationSection storagesSec = yaml.getConfigurationSection("storages");
        if (storagesSec != null) {
            for (String key : storagesSec.getKeys(false)) {
                ConfigurationSection sec = storagesSec.getConfigurationSection(key);
                if (sec == null)
                    continue;

                ChestRef ref = readRef(sec.getConfigurationSection("ref"));
                if (ref == null)
                    continue;

                // The id defaults to the section key, which save() writes as the id itself.
                String id = sec.getString("id", key);
                StorageChest chest = new StorageChest(id, ref);

                List<String> mats = sec.getStringList("materials");
                for (String m : mats) {
                    Material mat = Material.matchMaterial(m);
                    if (mat != null)
                        chest.addMaterial(mat);
                }

                storages.put(ref, chest);
            }
        }
    }

    public void save() {
        // A fresh YAML is built each time, so entries removed from the maps drop out of the file
        // on the next save.
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("next-id", nextStorageId);
        yaml.set("total-sorted", totalItemsSorted.get());

        // Hoppers speichern
        for (StorageHopper hopper : hoppers.values()) {
            // Hoppers are keyed by their UUID id here, while in memory they are keyed by ref.
            String path = "hoppers." + hopper.getId().toString();
            writeRef(yaml, path + ".ref", hopper.getRef());
            if (hopper.getAttachedChestRef() != null) {
                writeRef(yaml, path + ".attached", hopper.getAttachedChestRef());
            }
            yaml.set(path + ".type", hopper.getType().name());

            if (hopper.getOwner() != null) {
                yaml.set(path + ".owner", hopper.getOwner().toString());
            }
            yaml.set(path + ".enabled", hopper.isEnabled());

            // Materialien speichern
            List<String> mats = new ArrayList<>();
            for (Material m : hopper.getFilterMaterials()) {
                mats.add(m.name());
            }
            yaml.set(path + ".materials", mats);
        }

        // Inputs speichern
        List<Map<String, Object>> inputList = new ArrayList<>();
        for (ChestRef ref : inputs)
            inputList.add(writeRefMap(ref));
        yaml.set("inputs", inputList);

        // Fallback speichern
        if (fallback != null)
            writeRef(yaml, "fallback", fallback);

        // Storages speichern
        for (StorageChest sc : storages.values()) {
            String path = "storages." + sc.getId();
            yaml.set(path + ".id", sc.getId());
            writeRef(yaml, path + ".ref", sc.getRef());

            List<String> mats = new ArrayList<>();
            for (Material m : sc.getMaterials())
                mats.add(m.name());
            yaml.set(path + ".materials", mats);
        }

        try {
            // Creates the data folder if needed; an IOException is logged as severe and not
            // thrown, so callers never see a failed save.
            if (!dataFile.getParentFile().exists())
                dataFile.getParentFile().mkdirs();
            yaml.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Konnte storage_data.yml nicht speichern: " + e.getMessage());
        }
    }

    private void writeRef(YamlConfiguration yaml, String path, ChestRef ref) {
        // Writes nothing for null, so a missing attached chest leaves no section and reads back as
        // null.
        if (ref == null)
            return;
        yaml.set(path + ".world", ref.world());
        yaml.set(path + ".x", ref.x());
        yaml.set(path + ".y", ref.y());
        yaml.set(path + ".z", ref.z());
    }

    /**
     * Plain map form used for the inputs list; its keys must match what readRef(Map) expects.
     */
    private Map<String, Object> writeRefMap(ChestRef ref) {
        Map<String, Object> map = new HashMap<>();
        map.put("world", ref.world());
        map.put("x", ref.x());
        map.put("y", ref.y());
        map.put("z", ref.z());
        return map;
    }

    private ChestRef readRef(ConfigurationSection sec) {
        if (sec == null)
            return null;
        // The world is required; missing coordinates read as 0 through getInt's default.
        String world = sec.getString("world");
        int x = sec.getInt("x");
        int y = sec.getInt("y");
        int z = sec.getInt("z");
        return world != null ? new ChestRef(world, x, y, z) : null;
    }

    private ChestRef readRef(Map<?, ?> map) {
        if (map == null)
            return null;
        Object w = map.get("world");
        Object x = map.get("x");
        Object y = map.get("y");
        Object z = map.get("z");
        // All four values must have the right type or the entry is skipped; numbers are cut to
        // int, so a stored 12.7 becomes 12.
        if (w instanceof String && x instanceof Number && y instanceof Number && z instanceof Number) {
            return new ChestRef((String) w, ((Number) x).intValue(), ((Number) y).intValue(), ((Number) z).intValue());
        }
        return null;
    }
}
