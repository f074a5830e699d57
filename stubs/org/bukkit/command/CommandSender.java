// Stand-in for the Bukkit API (Paper server): whoever sends a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String permission);

    String getName();
}
