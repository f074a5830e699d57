// Stand-in for the Bukkit API (Paper server): who holds a permission node by default.
package org.bukkit.permissions;

/**
 * Bukkit also has NOT_OP.
 */
public enum PermissionDefault {
    TRUE, FALSE, OP
}
