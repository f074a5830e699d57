// Stand-in for the Bukkit API (Paper server): a value that a plugin attached to a player.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
