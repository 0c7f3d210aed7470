/*
 * Identifies a block position by world name and integer coordinates and serves as the key in the
 * storage maps, so two refs to the same spot are equal and hash alike. The world is looked up by
 * name each time a Block, Location or chunk check is needed. While that world is not loaded, these
 * lookups give null or false.
 */
package de.bravenia.storage.models;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Eine Blockposition in einer Welt, per Name; Schlüssel in den Maps des StorageManager.
 */
public final class ChestRef {
    private final String world;
    private final int x;
    private final int y;
    private final int z;

    public ChestRef(String world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static ChestRef from(Block block) {
        return new ChestRef(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    public String world() { return world; }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }

    /** Null, wenn die Welt nicht geladen ist. */
    public Block block() {
        World w = Bukkit.getWorld(world);
        return w != null ? w.getBlockAt(x, y, z) : null;
    }

    public Location location() {
        World w = Bukkit.getWorld(world);
        return w != null ? new Location(w, x, y, z) : null;
    }

    public boolean isChunkLoaded() {
        World w = Bukkit.getWorld(world);
        // Shifting by four turns block coordinates into chunk coordinates and rounds down for
        // negatives: x = 17 gives chunk 1, and x = -1 gives chunk -1.
        return w != null && w.isChunkLoaded(x >> 4, z >> 4);
    }

    public String display() {
        return world + " " + x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChestRef)) return false;
        ChestRef other = (ChestRef) o;
        return x == other.x && y == other.y && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }

    @Override
    public String toString() {
        return display();
    }
}
