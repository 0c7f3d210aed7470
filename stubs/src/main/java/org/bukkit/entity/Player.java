// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;

public interface Player extends HumanEntity {
    void playSound(Location location, Sound sound, float volume, float pitch);
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
