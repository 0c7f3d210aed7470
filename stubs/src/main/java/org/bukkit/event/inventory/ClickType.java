// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, NUMBER_KEY, SWAP_OFFHAND, DROP, CREATIVE }
