// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Location getLocation();
    Material getType();
}
