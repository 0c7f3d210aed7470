// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.inventory;

public enum ItemFlag { HIDE_ENCHANTS }
