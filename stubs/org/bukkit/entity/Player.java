// Stand-in for the Bukkit API (Paper server): an online player, with what others may see of them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public final class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID id;
    private final Location location;
    private final boolean op;
    private final Set<Player> hidden = ConcurrentHashMap.newKeySet();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    public Player(Server server, String name, Location location, boolean op) {
        this.server = server;
        this.name = name;
        // An offline-mode server derives the id from the name, so it is the same at every start.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.op = op;
    }

    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always true here, while in Bukkit it turns false once the player quits.
     */
    public boolean isOnline() {
        return true;
    }

    public boolean canSee(Player other) {
        return !hidden.contains(other);
    }

    public void hidePlayer(Player other) {
        hidden.add(other);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, List.of());
    }

    /**
     * Each call appends, while Bukkit replaces the value the same plugin set before.
     */
    public void setMetadata(String key, MetadataValue value) {
        metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name, message);
    }

    /** A node's default decides: TRUE, FALSE, or OP by op status; unknown nodes are for ops. */
    @Override
    public boolean hasPermission(String node) {
        Permission permission = server.getPluginManager().getPermission(node);
        PermissionDefault value = permission == null ? PermissionDefault.OP : permission.getDefault();
        return value == PermissionDefault.TRUE || value == PermissionDefault.OP && op;
    }
}
