package dev.alrifen;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The player-facing texts, in MiniMessage format, from messages.yml in the data folder.
 *
 * <p>Replacements come as name, value pairs and fill {@code <name>} unparsed, so a value such as a
 * group name is shown exactly as typed.</p>
 */
final class Messages {
    private final AlriFenPlugin plugin;
    /** Volatile because a reload replaces the texts while voice chat threads may read them. */
    private volatile YamlConfiguration texts = new YamlConfiguration();
    private volatile YamlConfiguration bundled = new YamlConfiguration();

    Messages(AlriFenPlugin plugin) {
        this.plugin = plugin;
    }

    /** Saves the bundled messages.yml on first start, then reads it; bundled texts fill missing keys. */
    void load() {
        plugin.saveResource("messages.yml", false);
        try (InputStream resource = plugin.getResource("messages.yml")) {
            bundled = YamlConfiguration.loadConfiguration(new InputStreamReader(resource, StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read the bundled messages.yml: " + e.getMessage());
        }
        texts = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    /** The raw text of a key; the key itself when no text exists for it. */
    String template(String key) {
        return texts.getString(key, bundled.getString(key, key));
    }

    Component render(String template, String... pairs) {
        TagResolver.Builder placeholders = TagResolver.builder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            placeholders.resolver(Placeholder.unparsed(pairs[i], pairs[i + 1]));
        }
        return MiniMessage.miniMessage().deserialize(template, placeholders.build());
    }

    Component component(String key, String... pairs) {
        return render(template(key), pairs);
    }

    void send(CommandSender sender, String key, String... pairs) {
        sender.sendMessage(component(key, pairs));
    }
}
