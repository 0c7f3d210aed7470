// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit;

import java.util.Locale;

/** The materials the plug-in names and a few that tries and tests put in chests. */
public enum Material {
    AIR(0, false, true), WATER(0, false, true),
    STONE(64, true, true), DIRT(64, true, true), COBBLESTONE(64, true, true), OAK_LOG(64, true, true),
    CHEST(64, true, true), TRAPPED_CHEST(64, true, true), BARREL(64, true, true), HOPPER(64, true, true),
    CRAFTING_TABLE(64, true, true), TORCH(64, true, true), REDSTONE_TORCH(64, true, true), LEVER(64, true, true),
    BARRIER(64, true, true), CYAN_STAINED_GLASS_PANE(64, true, true), GRAY_STAINED_GLASS_PANE(64, true, true),
    CYAN_GLAZED_TERRACOTTA(64, true, true), LIME_GLAZED_TERRACOTTA(64, true, true),
    YELLOW_GLAZED_TERRACOTTA(64, true, true), RED_CONCRETE(64, true, true),
    DIAMOND(64, true, false), REDSTONE(64, true, false), ENDER_PEARL(16, true, false), ARROW(64, true, false),
    BOOK(64, true, false), PAPER(64, true, false), NETHER_STAR(64, true, false), COMPASS(64, true, false),
    PAINTING(64, true, false), ITEM_FRAME(64, true, false), DIAMOND_SWORD(1, true, false),
    CYAN_DYE(64, true, false), LIME_DYE(64, true, false), YELLOW_DYE(64, true, false), GRAY_DYE(64, true, false);

    private final int maxStack;
    private final boolean item;
    private final boolean block;

    Material(int maxStack, boolean item, boolean block) {
        this.maxStack = maxStack;
        this.item = item;
        this.block = block;
    }

    public int getMaxStackSize() { return maxStack; }
    public boolean isItem() { return item; }
    public boolean isBlock() { return block; }

    /** Case and a minecraft: prefix are ignored; null where no such material exists. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String clean = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (clean.startsWith("MINECRAFT:")) clean = clean.substring(10);
        try {
            return valueOf(clean);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
