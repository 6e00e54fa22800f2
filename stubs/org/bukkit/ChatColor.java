// Bukkit API stand-in.
package org.bukkit;

/**
 * Only two colours, unlike Bukkit's full set.
 */
public enum ChatColor {
    RED("\u00a7c"), GREEN("\u00a7a");

    private final String code;

    ChatColor(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
