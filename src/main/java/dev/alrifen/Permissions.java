/*
 * Holds the permission node strings checked by CommandTree. applyDefaults maps five of them to
 * keys under permission_defaults in the config and sets each registered node's default from the
 * value found. RELOAD and INFO have no config key, so their defaults are left as registered.
 */
package dev.alrifen;

import java.util.Locale;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/** Permission-node constants and configurable defaults. */
final class Permissions {
    static final String INSTANT = "alrifen.instantgroup";
    static final String PERSISTENT = "alrifen.persistentgroup";
    static final String AUTOJOIN = "alrifen.autojoingroup";
    static final String AUTOJOIN_GLOBAL = "alrifen.autojoingroup.global";
    static final String FORCEJOIN = "alrifen.forcejoingroup";
    static final String RELOAD = "alrifen.reload";
    static final String INFO = "alrifen.info";

    private Permissions() {
    }

    /**
     * Resolves the configured defaults for the plugin's command permissions
     * ({@code permission_defaults} in config.yml) and installs them on the registered
     * nodes. Unknown values fall back to OP with a warning.
     */
    static void applyDefaults(AlriFenPlugin plugin) {
        // Keys are the config suffixes, values the node names.
        Map<String, String> nodes = Map.of(
                "instantgroup", INSTANT,
                "persistentgroup", PERSISTENT,
                "autojoingroup", AUTOJOIN,
                "autojoingroup_global", AUTOJOIN_GLOBAL,
                "forcejoingroup", FORCEJOIN);
        nodes.forEach((key, node) -> {
            // A node the plugin manager does not know is skipped silently.
            Permission permission = plugin.getServer().getPluginManager().getPermission(node);
            if (permission == null) {
                return;
            }
            // A missing setting counts as OPS. Trimming and uppercasing let " everyone " match
            // EVERYONE.
            String setting = plugin.getConfig().getString("permission_defaults." + key, "OPS")
                    .trim()
                    .toUpperCase(Locale.ROOT);
            PermissionDefault pd = switch (setting) {
                case "EVERYONE" -> PermissionDefault.TRUE;
                case "NOONE" -> PermissionDefault.FALSE;
                case "OPS" -> PermissionDefault.OP;
                default -> {
                    plugin.getLogger().warning("Invalid permission_defaults." + key + " '"
                            + setting + "' in config.yml; use EVERYONE, OPS or NOONE. Using OPS.");
                    yield PermissionDefault.OP;
                }
            };
            permission.setDefault(pd);
        });
    }
}
