// Stand-in for the Bukkit API (Paper server): a configuration kept in a file, with a comment list
// for each path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected final Map<String, List<String>> comments = new ConcurrentHashMap<>();

    public List<String> getComments(String path) {
        return comments.getOrDefault(path, List.of());
    }

    public void setComments(String path, List<String> lines) {
        comments.put(path, List.copyOf(lines));
    }

    public abstract void save(File file) throws IOException;
}
