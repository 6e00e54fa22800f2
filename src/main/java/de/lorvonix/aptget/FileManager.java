/*
 * Keeps one Config per file name under the plugin's data folder, made on first request and cached,
 * so callers asking for the same name share its state. Each read reloads the file and attaches the
 * jar resource of the same name as defaults, except while a set() is unsaved; save() writes the
 * in-memory YAML and ends that state.
 */
package de.lorvonix.aptget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

class FileManager {

    private final JavaPlugin plugin;
    private final Map<String, Config> configs = new HashMap<>();

    FileManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    Config getConfig(String name) {
        return configs.computeIfAbsent(name, Config::new);
    }

    void reloadConfig(String name) {
        // Rereads from disk even when a set() is unsaved, so such values are lost from memory.
        getConfig(name).load();
    }

    class Config {
        private final String name;
        private final File file;
        private YamlConfiguration config;
        private boolean changed;

        Config(String name) {
            this.name = name;
            this.file = new File(plugin.getDataFolder(), name);
        }

        private void load() {
            config = YamlConfiguration.loadConfiguration(file);
            InputStream defaults = plugin.getResource(name);
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults)));
            }
        }

        // Read anew but for a change not saved yet
        YamlConfiguration get() {
            // Without this guard a second set() would reload from disk and lose the first unsaved
            // value.
            if (!changed) {
                load();
            }
            return config;
        }

        Config set(String path, Object value) {
            get().set(path, value);
            changed = true;
            return this;
        }

        Config copyDefaults(boolean copy) {
            get().options().copyDefaults(copy);
            return this;
        }

        Config save() {
            try {
                config.save(file);
                // Stays true when the write fails, so get() keeps serving the in-memory values
                // instead of the file.
                changed = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return this;
        }
    }
}
