// Stand-in for the Bukkit API (Paper server): a world, only as the place that players are in.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public final class World {
    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getLocation().getWorld() == this)
                .map(Player.class::cast)
                .toList();
    }
}
