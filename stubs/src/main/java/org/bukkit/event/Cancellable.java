// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
