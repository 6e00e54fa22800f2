// Bukkit API stand-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * Unlike Bukkit, which throws, a plugin.yml without a name gives null here.
     */
    public PluginDescriptionFile(InputStream stream) {
        yml = YamlConfiguration.loadConfiguration(new InputStreamReader(stream));
    }

    public String getName() {
        return yml.getString("name");
    }
}
