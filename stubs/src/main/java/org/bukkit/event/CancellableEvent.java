// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.event;

/** Shared cancel flag of the stand-in's events (the real API repeats it in each event). */
public abstract class CancellableEvent extends Event implements Cancellable {
    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
