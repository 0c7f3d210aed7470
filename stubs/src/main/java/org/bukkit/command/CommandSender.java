// Stand-in for the Bukkit API (stubs/): only what the plug-in and its host call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
    boolean isOp();
    boolean hasPermission(String name);
}
