/*
 * Wires the storage plugin together at startup and answers the /lager command. onEnable writes the
 * default config and starts the StorageManager. It then hands that one manager to the hopper
 * listener, the strict chest filter and the recipe registration, so all of them work on its shared
 * state. onDisable shuts the manager down and removes the recipes again. Commands turn the block
 * the player looks at into a canonical ChestRef, pass it to the manager and turn each boolean or
 * id result into a chat reply.
 */
package de.bravenia.storage;

import de.bravenia.storage.filter.StrictStorageFilter;
import de.bravenia.storage.gui.StorageMainMenu;
import de.bravenia.storage.listeners.StorageHopperListener;
import de.bravenia.storage.managers.StorageHopperItem;
import de.bravenia.storage.managers.StorageManager;
import de.bravenia.storage.models.ChestRef;
import de.bravenia.storage.util.MenuListener;
import de.bravenia.storage.util.XStorageVersion;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse: startet den StorageManager, registriert Listener, Menü-Klicks, Rezepte und /lager.
 */
public class StoragePlugin extends JavaPlugin {
    private static final String PREFIX = "§6[Lager] ";
    private static final String USAGE = PREFIX + "§eBenutzung: /lager [input|storage|fallback|remove|map <MATERIAL>|unmap <MATERIAL>|lang <de|en>]";

    private StorageManager manager;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml into the data folder only if none exists there yet, before
        // the manager is built on that folder.
        saveDefaultConfig();
        manager = new StorageManager(this, getDataFolder());
        manager.start();
        getServer().getPluginManager().registerEvents(new StorageHopperListener(this, manager), this);
        StrictStorageFilter.install(this, manager);
        getServer().getPluginManager().registerEvents(new MenuListener(), this);
        // The recipe item names follow the language the manager holds at this point.
        StorageHopperItem.registerRecipes(this, manager.isDe());
    }

    @Override
    public void onDisable() {
        // The null check covers an enable that ended before the manager was assigned; the recipes
        // are removed either way.
        if (manager != null) manager.shutdown();
        StorageHopperItem.unregisterRecipes(this);
    }

    public StorageManager getManager() {
        return manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(PREFIX + "§cNur für Spieler.");
            return true;
        }
        Player player = (Player) sender;
        // A bare /lager opens the main menu instead of printing the usage line.
        if (args.length == 0) {
            new StorageMainMenu(this, player, manager).open();
            return true;
        }
        // Lower-casing with the root locale lets subcommands match in any case, whatever the
        // server's default locale is.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // The language switch is handled before targeting because it needs no block. Operators
        // pass the check, and so does anyone holding the admin permission.
        if (sub.equals("lang")) {
            if (!player.isOp() && !player.hasPermission("acmecraft.storage.admin")) {
                player.sendMessage(PREFIX + "§cDazu fehlt dir die Berechtigung.");
            } else if (args.length < 2 || !(args[1].equalsIgnoreCase("de") || args[1].equalsIgnoreCase("en"))) {
                player.sendMessage(PREFIX + "§eBenutzung: /lager lang <de|en>");
            } else {
                manager.setLanguage(args[1]);
                player.sendMessage(PREFIX + "§aSprache: §f" + manager.getLanguage());
            }
            return true;
        }

        // A null transparent set lets the ray pass only through air, up to six blocks. With
        // nothing in reach it can return an air block, which leaves ref null below.
        Block block = player.getTargetBlock(null, 6);
        ChestRef ref = block != null && block.getType() != Material.AIR ? manager.canonical(block) : null;
        // Only chests and trapped chests count. For input, storage and fallback, a non-chest
        // target skips the manager call entirely.
        boolean chest = XStorageVersion.isChestBlock(block);
        switch (sub) {
            case "input":
                answer(player, chest, chest && manager.addInput(ref), "§aEingangskiste registriert.");
                return true;
            case "storage":
                // A null id means the chest is already registered. The id only reaches the player
                // inside the success text.
                String id = chest ? manager.addStorage(ref) : null;
                answer(player, chest, id != null, "§aLagerkiste §f" + id + " §aregistriert. Weise Items mit /lager map <MATERIAL> zu.");
                return true;
            case "fallback":
                answer(player, chest, chest && manager.setFallback(ref), "§aRestekiste gesetzt.");
                return true;
            case "remove":
                // Removal needs no chest check, so any registered block the player looks at can be
                // removed. Any other target gets the nothing-registered reply.
                if (manager.remove(ref)) player.sendMessage(PREFIX + "§aRegistrierung entfernt.");
                else player.sendMessage(PREFIX + "§cHier ist nichts registriert.");
                return true;
            case "map":
            case "unmap":
                if (args.length < 2) {
                    player.sendMessage(PREFIX + "§eBenutzung: /lager " + sub + " <MATERIAL>");
                    return true;
                }
                // matchMaterial accepts any case and the minecraft: namespace, so stone, STONE and
                // minecraft:stone all resolve to the same material.
                Material mat = Material.matchMaterial(args[1]);
                if (mat == null) {
                    player.sendMessage(PREFIX + "§cUnbekanntes Material: §f" + args[1]);
                } else if (manager.getStorageAt(ref) == null && manager.getHopperAt(ref) == null) {
                    player.sendMessage(PREFIX + "§cSchau auf eine Lagerkiste oder einen Drahtlos-Trichter.");
                } else if (sub.equals("map")) {
                    player.sendMessage(manager.map(ref, mat) ? PREFIX + "§f" + mat.name() + " §azugewiesen."
                            : PREFIX + "§c" + mat.name() + " ist bereits zugewiesen oder kein Item.");
                } else {
                    player.sendMessage(manager.unmap(ref, mat) ? PREFIX + "§f" + mat.name() + " §aentfernt."
                            : PREFIX + "§c" + mat.name() + " ist hier nicht zugewiesen.");
                }
                return true;
            default:
                player.sendMessage(USAGE);
                return true;
        }
    }

    /**
     * Shared reply for the three registering subcommands. A non-chest gets the look-at-a-chest
     * hint, and a chest whose registration returned false or null gets the already-registered
     * message.
     */
    private static void answer(Player player, boolean chest, boolean done, String success) {
        if (!chest) player.sendMessage(PREFIX + "§cSchau auf eine Kiste.");
        else player.sendMessage(PREFIX + (done ? success : "§cDiese Kiste ist bereits registriert."));
    }
}
