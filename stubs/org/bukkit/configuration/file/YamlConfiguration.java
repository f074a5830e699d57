// Stand-in for the Bukkit API (Paper server): a configuration read from and written to YAML through
// SnakeYAML, the comment lines above each key kept.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** An unreadable or missing file gives an empty configuration, as the server does. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.load(Files.readString(file.toPath()));
            } catch (IOException | RuntimeException e) {
                Logger.getGlobal().log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.load(text.toString());
        } catch (IOException | RuntimeException e) {
            Logger.getGlobal().log(Level.SEVERE, "Cannot load configuration", e);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        Yaml yaml = yaml();
        Node root = yaml.represent(plain(this));
        addComments(root, "");
        StringWriter text = new StringWriter();
        yaml.serialize(root, text);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), text.toString(), StandardCharsets.UTF_8);
    }

    private void load(String text) {
        Yaml yaml = yaml();
        // A document whose top level is not a map leaves the configuration empty without error,
        // where Bukkit throws InvalidConfigurationException.
        if (yaml.load(text) instanceof Map<?, ?> map) {
            fill(this, map);
        }
        readComments(yaml.compose(new StringReader(text)), "");
    }

    private static Yaml yaml() {
        // Keeps SnakeYAML's default limits on aliases and document size, which Bukkit raises to
        // the maximum, so large or alias-heavy files can fail here.
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(true);
        DumperOptions dumper = new DumperOptions();
        dumper.setProcessComments(true);
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(loader), new Representer(dumper), dumper, loader);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, value) -> {
            Object stored = value;
            if (value instanceof Map<?, ?> inner) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, inner);
                stored = child;
            }
            section.set(String.valueOf(key), stored);
        });
    }

    private static Map<String, Object> plain(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection inner ? plain(inner) : value);
        }
        return map;
    }

    private void readComments(Node node, String prefix) {
        if (!(node instanceof MappingNode mapping)) {
            return;
        }
        for (NodeTuple tuple : mapping.getValue()) {
            if (tuple.getKeyNode() instanceof ScalarNode key) {
                String path = prefix + key.getValue();
                List<CommentLine> lines = tuple.getKeyNode().getBlockComments();
                if (lines != null && !lines.isEmpty()) {
                    // Blank lines and inline comments are dropped and the header is not read,
                    // where Bukkit keeps blank lines as null entries, inline comments and the
                    // header.
                    setComments(path, lines.stream()
                            .filter(line -> line.getCommentType() == CommentType.BLOCK)
                            .map(line -> line.getValue().startsWith(" ") ? line.getValue().substring(1) : line.getValue())
                            .toList());
                }
                readComments(tuple.getValueNode(), path + ".");
            }
        }
    }

    private void addComments(Node node, String prefix) {
        if (!(node instanceof MappingNode mapping)) {
            return;
        }
        for (NodeTuple tuple : mapping.getValue()) {
            String path = prefix + ((ScalarNode) tuple.getKeyNode()).getValue();
            List<String> lines = getComments(path);
            if (!lines.isEmpty()) {
                tuple.getKeyNode().setBlockComments(lines.stream()
                        .map(line -> new CommentLine(null, null, " " + line, CommentType.BLOCK))
                        .toList());
            }
            addComments(tuple.getValueNode(), path + ".");
        }
    }
}
