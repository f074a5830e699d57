// Stand-in for the Bukkit API (Paper server): the online players, one world, and the managers.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final ServicesManager services = new ServicesManager();
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
    }

    public ServicesManager getServicesManager() {
        return services;
    }

    public PluginManager getPluginManager() {
        return plugins;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), player);
    }

    Player getPlayer(UUID id) {
        return players.get(id);
    }

    Player getPlayerExact(String name) {
        // Matches the name case-sensitively, where the server's lookup ignores case.
        return players.values().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    Collection<Player> getOnlinePlayers() {
        // Returns a snapshot copy, where the server returns a live read-only view of its players.
        return List.copyOf(players.values());
    }

    /** Shows what a receiver gets, click and hover included. */
    public void print(String receiver, Component message) {
        out.println("[" + receiver + "] " + MiniMessage.miniMessage().serialize(message));
    }
}
