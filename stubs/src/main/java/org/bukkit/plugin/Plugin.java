// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin extends CommandExecutor {
    String getName();
    Server getServer();
    Logger getLogger();
    File getDataFolder();
    FileConfiguration getConfig();
    void saveConfig();
    void saveDefaultConfig();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
