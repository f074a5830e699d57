// Stand-in for the Bukkit API (Paper server): the base of a plugin, its data folder and config.yml.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final LifecycleEventManager lifecycle = new LifecycleEventManager();
    private Server server;
    private File dataFolder;
    private PluginMeta meta;
    private Logger logger;
    private FileConfiguration config;
    private volatile boolean enabled;

    /** Called by the host before the plugin is enabled. */
    public final void init(Server server, File dataFolder, PluginMeta meta, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.meta = meta;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    public final LifecycleEventManager getLifecycleManager() {
        return lifecycle;
    }

    public final InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Copies a bundled resource into the data folder, keeping a file already there unless replace. */
    public final void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        // Bukkit logs a warning when the file already exists and replace is false, but this stub
        // returns silently.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The plugin has no resource " + name);
            }
            dataFolder.mkdirs();
            Files.write(target.toPath(), in.readAllBytes());
        } catch (IOException e) {
            logger.severe("Could not save " + name + ": " + e.getMessage());
        }
    }

    public final void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public final FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public final void reloadConfig() {
        // Bukkit's reloadConfig also sets the bundled config.yml as the defaults, so a key missing
        // from the data folder's file falls back to it; this stub loads only the data folder's
        // file, with no defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public final void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e.getMessage());
        }
    }
}
