// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers each method of the listener marked with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);
    /** Runs the handlers by priority; cancelled events pass by the ignoreCancelled ones. */
    void callEvent(Event event);
}
