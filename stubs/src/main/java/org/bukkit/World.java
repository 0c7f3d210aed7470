// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    boolean isChunkLoaded(int chunkX, int chunkZ);
    Item dropItemNaturally(Location location, ItemStack item);
    void spawnParticle(Particle particle, Location location, int count);
    void playSound(Location location, Sound sound, float volume, float pitch);
}
