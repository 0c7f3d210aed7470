// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit;

/** Modern sound names only, so the plug-in's legacy fallbacks are what a newer server would do. */
public enum Sound {
    BLOCK_AMETHYST_BLOCK_CHIME, BLOCK_CHEST_OPEN, BLOCK_METAL_BREAK, BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDERMAN_TELEPORT, ENTITY_ITEM_BREAK, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
