// Bukkit API stand-in.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> current = map;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && current != null; i++) {
            if (create) {
                current.putIfAbsent(keys[i], new LinkedHashMap<>());
            }
            current = (Map<String, Object>) current.get(keys[i]);
        }
        return current;
    }

    /**
     * Never consults defaults, unlike Bukkit, which falls back to the root's default values.
     */
    public Object get(String path) {
        Map<String, Object> parent = parent(path, false);
        return parent == null ? null : parent.get(path.substring(path.lastIndexOf('.') + 1));
    }

    public void set(String path, Object value) {
        Map<String, Object> parent = parent(path, value != null);
        if (parent != null) {
            parent.compute(path.substring(path.lastIndexOf('.') + 1), (key, old) -> value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return Objects.toString(get(path), null);
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List) {
            ((List<?>) get(path)).forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /**
     * Ignores deep and lists only this section's direct keys; Bukkit with deep true adds nested
     * paths.
     */
    public Set<String> getKeys(boolean deep) {
        return map.keySet();
    }
}
