/*
 * Record of one placed wireless hopper: a random or given id, its block position, an optional
 * attached chest, its type, its owner, an enabled flag and a set of filter materials. The
 * position, id and owner are fixed, while the chest reference, type, filters and flag can change
 * after creation. Filters follow the same checks as StorageChest materials.
 */
package de.bravenia.storage.models;

import de.bravenia.storage.util.XStorageVersion;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;

public class StorageHopper {

    private final UUID id;
    private final ChestRef ref; // Position des Trichters
    /**
     * Null when no chest was detected next to the hopper; the place listener passes null in that
     * case.
     */
    private ChestRef attachedChestRef; // Referenz zur verbundenen Truhe
    private StorageHopperType type;
    private final Set<Material> filterMaterials = new LinkedHashSet<>(); // Filter-Materialien
    private final UUID owner;
    private boolean enabled;

    public StorageHopper(UUID id, ChestRef ref, ChestRef attachedChestRef, StorageHopperType type, UUID owner, boolean enabled) {
        // A null id becomes a new random one, and a null type becomes INPUT. setType applies no
        // such default.
        this.id = id != null ? id : UUID.randomUUID();
        this.ref = ref;
        this.attachedChestRef = attachedChestRef;
        this.type = type != null ? type : StorageHopperType.INPUT;
        this.owner = owner;
        this.enabled = enabled;
    }

    public UUID getId() { return id; }
    public ChestRef getRef() { return ref; }
    public ChestRef getAttachedChestRef() { return attachedChestRef; }
    public void setAttachedChestRef(ChestRef attachedChestRef) { this.attachedChestRef = attachedChestRef; }
    
    public StorageHopperType getType() { return type; }
    public void setType(StorageHopperType type) { this.type = type; }
    
    /**
     * A read-only view, so filter changes must pass through the checked methods below.
     */
    public Set<Material> getFilterMaterials() { return Collections.unmodifiableSet(filterMaterials); }
    
    /**
     * Rejects null, non-item materials and AIR. Returns false when the material is already a
     * filter.
     */
    public boolean addFilterMaterial(Material m) {
        if (m == null || !XStorageVersion.isItem(m) || m == Material.AIR) {
            return false;
        }
        return filterMaterials.add(m);
    }
    
    public boolean removeFilterMaterial(Material m) { return filterMaterials.remove(m); }
    public void clearFilterMaterials() { filterMaterials.clear(); }
    
    /**
     * Replaces every filter. Null empties the set, and invalid materials are skipped without
     * notice.
     */
    public void setFilterMaterials(Set<Material> newMaterials) {
        filterMaterials.clear();
        if (newMaterials != null) {
            for (Material m : newMaterials) {
                if (m != null && XStorageVersion.isItem(m) && m != Material.AIR) {
                    filterMaterials.add(m);
                }
            }
        }
    }
    
    public UUID getOwner() { return owner; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
