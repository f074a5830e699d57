// Stand-in for the Bukkit API (Paper server): a permission node that plugin.yml declared.
package org.bukkit.permissions;

public final class Permission {
    private final String name;
    private volatile PermissionDefault value;

    public Permission(String name, PermissionDefault value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public PermissionDefault getDefault() {
        return value;
    }

    public void setDefault(PermissionDefault value) {
        this.value = value;
    }
}
