// Stand-in for the Bukkit API (Paper server): a player has joined the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerJoinEvent(Player getPlayer) {
}
