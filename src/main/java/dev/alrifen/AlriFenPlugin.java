/*
 * Starts the voice group plugin: it disables itself unless Simple Voice Chat's Bukkit service is
 * registered, otherwise builds the store, messages and voice chat hook, loads settings and saved
 * groups, and registers the join listener, the command tree and the hook. Settings come from
 * config.yml after migrateConfig fills in missing keys. forcedType and notifyMoved are rewritten
 * on each loadSettings call and read by the hook and by tell. On disable the store is saved and
 * the hook's cached API is dropped.
 */
package dev.alrifen;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit entry point and dependency container.
 *
 * <p>The plugin disables itself when Simple Voice Chat's Bukkit service is not present.</p>
 */
public final class AlriFenPlugin extends JavaPlugin {
    /**
     * Lowercase type names; force_group_type is validated by lowercasing it and checking
     * membership here.
     */
    static final List<String> GROUP_TYPES = List.of("normal", "open", "isolated");
    /**
     * migrateConfig raises a file's config_version to this value; a file without the key counts as
     * version 1.
     */
    private static final int CONFIG_VERSION = 2;

    private GroupStore store;
    private Messages messages;
    private SvcHook hook;
    /**
     * Holds either "OFF" or an uppercase entry of GROUP_TYPES; volatile so values written by
     * loadSettings are visible to callers on other threads.
     */
    private volatile String forcedType = "OFF";
    private volatile boolean notifyMoved = true;

    @Override
    public void onEnable() {
        BukkitVoicechatService service = getServer().getServicesManager().load(BukkitVoicechatService.class);
        // Returning before any field is set is why onDisable and voicechat() check for null.
        if (service == null) {
            getLogger().severe("Simple Voice Chat's Bukkit API service was not found; disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Writes config.yml only when it is missing, so migrateConfig below always has a file to
        // compare against.
        saveDefaultConfig();
        store = new GroupStore(this);
        messages = new Messages(this);
        // Messages must exist before loadSettings, which calls messages.load().
        hook = new SvcHook(this);
        loadSettings();
        // Saved groups are loaded before the hook is registered, so the hook's server-started
        // restore sees them.
        store.load();
        getServer().getPluginManager().registerEvents(new JoinSummary(this), this);

        CommandTree commands = new CommandTree(store, new CommandActions(this));
        // The tree is registered again each time Paper fires the COMMANDS lifecycle event.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event ->
                commands.register(event.registrar()));

        service.registerPlugin(hook);
        getLogger().info("Voice Group Manager enabled; voice features are available to players connected to Simple Voice Chat.");
    }

    @Override
    public void onDisable() {
        // Both may be null when onEnable stopped at the missing-service check.
        if (store != null) {
            store.saveNow();
        }
        if (hook != null) {
            hook.clear();
        }
    }

    GroupStore store() {
        return store;
    }

    Messages messages() {
        return messages;
    }

    VoicechatServerApi voicechat() {
        // Null before the voice chat server starts, after it stops, or after this plugin is
        // disabled.
        return hook == null ? null : hook.api();
    }

    String forcedType() {
        return forcedType;
    }

    /** Sends a personal message when the player is online, on the server thread. */
    void tell(UUID player, String key, String... replacements) {
        Runnable send = () -> {
            // The player is looked up when the task runs, so nothing is sent if they left in
            // between.
            Player online = Bukkit.getPlayer(player);
            if (online != null) {
                messages.send(online, key, replacements);
            }
        };
        if (Bukkit.isPrimaryThread()) {
            send.run();
        } else if (isEnabled()) {
            getServer().getScheduler().runTask(this, send);
        }
    }

    void notifyMoved(UUID player, String key, String... replacements) {
        if (notifyMoved) {
            tell(player, key, replacements);
        }
    }

    void loadSettings() {
        // The reload must come first because migrateConfig writes missing keys into the freshly
        // loaded configuration and saves it.
        reloadConfig();
        migrateConfig();
        messages.load();
        // Example: " open " becomes "OPEN", whose lowercase form is in GROUP_TYPES, so it is kept;
        // "both" becomes "BOTH", fails the check and falls back to OFF.
        String type = getConfig().getString("force_group_type", "OFF").trim().toUpperCase(Locale.ROOT);
        if (!type.equals("OFF") && !GROUP_TYPES.contains(type.toLowerCase(Locale.ROOT))) {
            getLogger().warning("Invalid force_group_type '" + type + "' in config.yml; use OFF, NORMAL, OPEN or ISOLATED. Using OFF.");
            type = "OFF";
        }
        forcedType = type;
        notifyMoved = getConfig().getBoolean("notify_moved_players", true);
        Permissions.applyDefaults(this);
    }

    /**
     * Adds settings missing from an existing config.yml, leaving the administrator's
     * existing choices untouched. New settings are inserted with the bundled defaults and
     * their explanatory comments; the file is only written out when a key was added, the
     * config version was raised or comments were filled in.
     */
    private void migrateConfig() {
        File file = new File(getDataFolder(), "config.yml");
        try (InputStream resource = getResource("config.yml")) {
            if (resource == null || !file.exists()) {
                // Nothing to migrate without bundled defaults or an existing file.
                return;
            }
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(resource, StandardCharsets.UTF_8));
            // The raw file is read separately so that only keys actually absent from it count as
            // added.
            YamlConfiguration onDisk = YamlConfiguration.loadConfiguration(file);
            FileConfiguration config = getConfig();

            int added = 0;
            boolean changed = false;
            for (String path : defaults.getKeys(true)) {
                // Sections are skipped because getKeys(true) also lists their leaf keys;
                // config_version is handled on its own below.
                if (defaults.isConfigurationSection(path) || path.equals("config_version") || onDisk.isSet(path)) {
                    continue;
                }
                config.set(path, defaults.get(path));
                added++;
                changed = true;
            }
            // Example: a file without config_version reads as 1, which is below 2, so the version
            // is written.
            if (onDisk.getInt("config_version", 1) < CONFIG_VERSION) {
                config.set("config_version", CONFIG_VERSION);
                changed = true;
            }
            // Keys that exist here but carry no comments get the bundled explanations;
            // keys that already have comments are left alone.
            for (String path : defaults.getKeys(true)) {
                // This pass also runs after the first loop, so keys just copied in also receive
                // their bundled comments.
                if (config.isSet(path) && config.getComments(path).isEmpty()) {
                    List<String> comments = defaults.getComments(path);
                    if (!comments.isEmpty()) {
                        config.setComments(path, comments);
                        changed = true;
                    }
                }
            }
            if (changed) {
                saveConfig();
            }

            if (added > 0) {
                getLogger().info("config.yml was updated: added " + added + " new setting(s) with their default values.");
            }
        } catch (IOException | RuntimeException e) {
            // A failure is only logged; enabling continues with the configuration as it was
            // loaded.
            getLogger().warning("Could not update config.yml: " + e.getMessage());
        }
    }
}
