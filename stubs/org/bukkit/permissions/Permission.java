// Bukkit API stand-in.
package org.bukkit.permissions;

public class Permission {
    /**
     * The name is dropped, while Bukkit keeps it.
     */
    public Permission(String name) {
    }
}
