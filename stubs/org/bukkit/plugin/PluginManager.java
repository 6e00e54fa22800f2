// Bukkit API stand-in.
package org.bukkit.plugin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.permissions.Permission;

public class PluginManager {
    private final Set<String> permissions = new HashSet<>();

    public void addPermission(Permission perm) {
        if (!permissions.add(perm.getName())) {
            throw new IllegalArgumentException(perm.getName() + " is already defined");
        }
    }

    public void removePermission(String name) {
        permissions.remove(name);
    }
}
