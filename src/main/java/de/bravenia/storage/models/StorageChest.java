/*
 * Holds a storage chest's id and position along with a set of item materials assigned to it. Every
 * way of adding materials goes through the same check and rejects null, non-item materials and
 * AIR.
 */
package de.bravenia.storage.models;

import de.bravenia.storage.util.XStorageVersion;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Material;

public class StorageChest {

    private final String id;
    private final ChestRef ref;
    /**
     * Keeps insertion order and holds each material at most once.
     */
    private final Set<Material> materials = new LinkedHashSet<>();

    public StorageChest(String id, ChestRef ref) {
        this.id = id;
        this.ref = ref;
    }

    public String getId() { return id; }
    public ChestRef getRef() { return ref; }
    /**
     * A read-only view, so callers must go through the methods below and their checks.
     */
    public Set<Material> getMaterials() { return Collections.unmodifiableSet(materials); }

    /**
     * Returns false for null, non-item materials, AIR and materials already present, and true only
     * when the set grew.
     */
    public boolean addMaterial(Material m) {
        // Nur gültige Items hinzufügen
        if (m == null || !XStorageVersion.isItem(m)) {
            return false;
        }
        
        // Luftblöcke sind keine gültigen Items
        if (m == Material.AIR) {
            return false;
        }
        
        return materials.add(m);
    }
    
    public boolean removeMaterial(Material m) { return materials.remove(m); }
    public void clearMaterials() { materials.clear(); }
    
    /**
     * Setzt die Materialien direkt.
     * Filtert nur gültige Items.
     */
    public void setMaterials(Set<Material> newMaterials) {
        // Replaces the whole set. Null leaves it empty, and invalid entries are dropped without
        // notice.
        materials.clear();
        if (newMaterials != null) {
            for (Material m : newMaterials) {
                if (m != null && XStorageVersion.isItem(m) && m != Material.AIR) {
                    materials.add(m);
                }
            }
        }
    }
}
