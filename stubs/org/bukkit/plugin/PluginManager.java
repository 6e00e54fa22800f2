// Bukkit API stand-in.
package org.bukkit.plugin;

import org.bukkit.permissions.Permission;

public class PluginManager {
    /**
     * Empty here; Bukkit registers the permission and throws if the name is already taken.
     */
    public void addPermission(Permission perm) {
    }
}
