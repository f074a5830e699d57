/*
 * Keeps saved voice groups keyed by UUID, per-player auto-join targets, and the global auto-join
 * group with its force flag in concurrent maps and volatile fields. These are persisted to two
 * YAML files in the plugin data folder. load must run first: until it sets loaded, requestSave and
 * saveNow do nothing, so an empty in-memory state cannot overwrite the files. Mutators change
 * memory only. requestSave collapses repeated requests into one asynchronous write about a second
 * later, or writes immediately when the plugin is disabled. Each file is written to a .tmp sibling
 * and then moved over the target.
 */
package dev.alrifen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Thread-safe persistent storage for named voice groups and automatic joins. */
final class GroupStore {
    private final AlriFenPlugin plugin;
    private final ConcurrentMap<UUID, SavedGroup> groups = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the UUID of the group they join automatically.
     */
    private final ConcurrentMap<UUID, UUID> personalAutoJoin = new ConcurrentHashMap<>();
    /**
     * True while a delayed save task is pending, so further requests within the delay schedule
     * nothing extra.
     */
    private final AtomicBoolean saveQueued = new AtomicBoolean();
    /**
     * Null means no global auto-join group.
     */
    private volatile UUID globalAutoJoin;
    private volatile boolean forceGlobalAutoJoin;
    private volatile boolean loaded;

    GroupStore(AlriFenPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the live values view of the concurrent map, which reflects later puts and removes.
     */
    Collection<SavedGroup> all() {
        return groups.values();
    }

    int size() {
        return groups.size();
    }

    /**
     * The null guard is needed because ConcurrentHashMap rejects null keys with a
     * NullPointerException.
     */
    SavedGroup get(UUID id) {
        return id == null ? null : groups.get(id);
    }

    /**
     * A group with an existing id replaces the stored one.
     */
    void put(SavedGroup group) {
        groups.put(group.id(), group);
    }

    /**
     * Also drops every personal entry that points at the group and clears the global target if it
     * matches, so no auto-join is left pointing at a missing group. Nothing is saved here.
     */
    void remove(UUID id) {
        groups.remove(id);
        personalAutoJoin.values().removeIf(id::equals);
        if (id.equals(globalAutoJoin)) {
            globalAutoJoin = null;
        }
    }

    /**
     * Matches ignoring case. If two groups differ only in case, which one is returned depends on
     * map iteration order.
     */
    SavedGroup findByName(String name) {
        return groups.values().stream().filter(g -> g.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Trims, unquotes and trims again. It then tries the value as a UUID and falls back to a name
     * lookup, both when the text is not a UUID and when it is a UUID with no group.
     */
    SavedGroup find(String query) {
        String value = ArgParser.unquote(query.trim()).trim();
        try {
            SavedGroup byId = groups.get(UUID.fromString(value));
            if (byId != null) {
                return byId;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return findByName(value);
    }

    /**
     * Names are sorted case-insensitively, and those ArgParser says need quotes are wrapped, so a
     * suggestion can be typed straight into a string() argument.
     */
    List<String> names() {
        return groups.values().stream()
                .map(SavedGroup::name)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .map(name -> ArgParser.needsQuotes(name) ? "\"" + name + "\"" : name)
                .toList();
    }

    UUID personalAutoJoin(UUID player) {
        return personalAutoJoin.get(player);
    }

    void setPersonalAutoJoin(UUID player, UUID group) {
        personalAutoJoin.put(player, group);
    }

    void removePersonalAutoJoin(UUID player) {
        personalAutoJoin.remove(player);
    }

    UUID globalAutoJoin() {
        return globalAutoJoin;
    }

    void setGlobalAutoJoin(UUID group) {
        globalAutoJoin = group;
    }

    boolean forceGlobalAutoJoin() {
        return forceGlobalAutoJoin;
    }

    void setForceGlobalAutoJoin(boolean value) {
        forceGlobalAutoJoin = value;
    }

    /**
     * A missing file loads as an empty configuration. Absent fields default to name "", type
     * "NORMAL", hidden false and password null. Entries whose key is not a UUID are logged and
     * skipped.
     */
    void load() {
        File dataFolder = plugin.getDataFolder();
        YamlConfiguration persistent = YamlConfiguration.loadConfiguration(new File(dataFolder, "persistent-groups.yml"));
        ConfigurationSection section = persistent.getConfigurationSection("groups");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                try {
                    UUID id = UUID.fromString(key);
                    ConfigurationSection g = section.getConfigurationSection(key);
                    if (g == null) {
                        continue;
                    }
                    groups.put(id, new SavedGroup(id, g.getString("name", ""), g.getString("password"),
                            g.getString("type", "NORMAL"), g.getBoolean("hidden")));
                } catch (IllegalArgumentException invalid) {
                    plugin.getLogger().warning("Ignoring invalid persistent group id: " + key);
                }
            }
        }

        YamlConfiguration autoJoin = YamlConfiguration.loadConfiguration(new File(dataFolder, "auto-join-groups.yml"));
        ConfigurationSection personal = autoJoin.getConfigurationSection("players");
        if (personal != null) {
            for (String player : personal.getKeys(false)) {
                try {
                    String group = personal.getString(player);
                    // Throwing here sends a missing value down the same warning path as a
                    // malformed UUID.
                    if (group == null) {
                        throw new IllegalArgumentException("missing group");
                    }
                    personalAutoJoin.put(UUID.fromString(player), UUID.fromString(group));
                } catch (IllegalArgumentException invalid) {
                    plugin.getLogger().warning("Ignoring invalid auto-join entry for " + player);
                }
            }
        }
        // A malformed global value quietly becomes null, with no warning, unlike bad entries
        // above.
        globalAutoJoin = parseUuid(autoJoin.getString("global_group"));
        forceGlobalAutoJoin = autoJoin.getBoolean("force_global", false);
        // Set last so saves are possible only once both files have been read.
        loaded = true;
    }

    /**
     * Schedules the write 20 ticks, about one second, later. A disabled plugin cannot schedule
     * tasks, so it saves on the calling thread instead. If scheduling throws, the flag is released
     * and the save runs here.
     */
    void requestSave() {
        if (!loaded) {
            return;
        }
        if (!plugin.isEnabled()) {
            saveNow();
            return;
        }
        if (saveQueued.compareAndSet(false, true)) {
            try {
                plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                    // Cleared before writing, so a change made during the write queues another
                    // save instead of being missed.
                    saveQueued.set(false);
                    saveNow();
                }, 20L);
            } catch (RuntimeException shuttingDown) {
                saveQueued.set(false);
                saveNow();
            }
        }
    }

    /**
     * Synchronized so the delayed task and a direct call never write the temp files at the same
     * time. Groups are sorted by id so the file order stays stable between saves.
     */
    synchronized void saveNow() {
        if (!loaded) {
            return;
        }
        YamlConfiguration persistent = new YamlConfiguration();
        groups.values().stream().sorted(Comparator.comparing(g -> g.id().toString())).forEach(g -> {
            String path = "groups." + g.id();
            persistent.set(path + ".name", g.name());
            // A null password sets null, which removes the key, and load then reads it back as
            // null.
            persistent.set(path + ".password", g.password());
            persistent.set(path + ".type", g.type());
            persistent.set(path + ".hidden", g.hidden());
        });

        YamlConfiguration autoJoin = new YamlConfiguration();
        personalAutoJoin.forEach((player, group) -> autoJoin.set("players." + player, group.toString()));
        // The volatile field is read once, so the null check and toString use the same value.
        UUID global = globalAutoJoin;
        autoJoin.set("global_group", global == null ? null : global.toString());
        autoJoin.set("force_global", forceGlobalAutoJoin);

        File dataFolder = plugin.getDataFolder();
        atomicSave(persistent, new File(dataFolder, "persistent-groups.yml"));
        atomicSave(autoJoin, new File(dataFolder, "auto-join-groups.yml"));
    }

    /**
     * If the filesystem cannot move atomically, the second move replaces the target
     * non-atomically. On any other IOException the error is logged, the temp file is deleted and
     * the previous target file stays.
     */
    private void atomicSave(YamlConfiguration config, File target) {
        File temp = new File(plugin.getDataFolder(), target.getName() + ".tmp");
        try {
            plugin.getDataFolder().mkdirs();
            config.save(temp);
            try {
                Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailed) {
                Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + target.getName() + ": " + e.getMessage());
            temp.delete();
        }
    }

    /**
     * Returns null for absent or malformed text rather than throwing.
     */
    private static UUID parseUuid(String value) {
        if (value == null) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }
}
