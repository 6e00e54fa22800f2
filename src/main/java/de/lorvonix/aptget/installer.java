/*
 * Fetches plugin jars into the server's plugins folder, driven by YAML repository lists. update
 * downloads each URL in config.yml's server list into the apt folder, then YMLFilesToFile merges
 * them into apt.yml as apt.<name>.<version with underscores> = url. install and upgrade choose the
 * highest version there and download it as plugins/<name>-<version>.jar, with the dotted version
 * recorded in installed.yml. update must therefore run before install or upgrade has anything to
 * find. autoInstall works on its own, from jars.yml, keyed by the name of the server's working
 * directory.
 */
package de.lorvonix.aptget;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

class installer {

    private PluginManager PM = Bukkit.getPluginManager();
    private final JavaPlugin plugin;
    /**
     * Every read and write of config.yml, apt.yml and installed.yml goes through this instance.
     */
    private FileManager settings;


    installer(JavaPlugin plugin) {
        this.plugin = plugin;
        this.settings = new FileManager(plugin);
    }


    void install(String pluginName, Player p) {
        // Names are lowercased because YMLFilesToFile stores apt.yml keys in lower case.
        pluginName = pluginName.toLowerCase();
        YamlConfiguration pluginyml = this.settings.getConfig("apt.yml").get();
        if (this.settings.getConfig("installed.yml").get().contains("installed." + pluginName.toLowerCase())) {
            p.sendMessage(ChatColor.RED + " Plugin already installed. Try upgrading it.");
        } else {
            if (pluginyml.contains("apt." + pluginName)) {
                // Each key is a version with dots replaced by underscores, since a dot would split
                // it into nested YAML paths; 1.2.3 is stored as 1_2_3.
                Set<String> versions = pluginyml.getConfigurationSection("apt." + pluginName).getKeys(false);
                if (!versions.isEmpty()) {
                    // We have versions stored in yml
                    String url;
                    String version;
                    if (versions.size() == 1) {
                        // We have only one key, so return this version
                        String[] array = versions.toArray(new String[versions.size()]);
                        url = pluginyml.getString("apt." + pluginName + "." + array[0]);
                        // Converted back to dots for the file name and for installed.yml.
                        version = array[0].replace("_", ".");
                    } else {
                        // Get the last version
                        String highest_version = highestVersion(versions);
                        System.out.println(highest_version);
                        url = pluginyml.getString("apt." + pluginName + "." + highest_version);
                        version = highest_version.replace("_", ".");
                    }

                    // Download it
                    String path = Paths.get(".").toAbsolutePath().normalize().toString(); // Path of the server jar
                    // A null result means the name or version would put the jar outside the
                    // plugins folder.
                    Path target = pluginJarPath(path, pluginName.toLowerCase(), version);
                    if (target == null) {
                        p.sendMessage(ChatColor.RED + " Invalid plugin name or version.");
                        plugin.getLogger().warning("Invalid plugin name or version for " + pluginName + ", not downloading.");
                        return;
                    }
                    // On a failed download, installed.yml is left untouched, so the plugin can be
                    // installed again later.
                    if (!helper.download(url, target.toString())) {
                        p.sendMessage(ChatColor.RED + " Download failed.");
                        return;
                    }
                    p.sendMessage(ChatColor.GREEN + "Now downloading " + pluginName.toLowerCase() + ".... PLEASE RESTART AFTERWARDS.");
                    plugin.getLogger().info("Now downloading " + pluginName.toLowerCase() + ".... PLEASE RESTART AFTERWARDS.");
                    this.settings.getConfig("installed.yml").set("installed." + pluginName.toLowerCase(), version).save();
                }
            } else {
                p.sendMessage(ChatColor.RED + " Plugin not found. Spelling correct?");
            }
        }
    }

    void update(Player p) {
        List<String> servers = this.settings.getConfig("config.yml").get().getStringList("server");
        if (!servers.isEmpty()) {
            for (String current : servers) {
                String filename = current.split("/")[2].replace(".", "");
                p.sendMessage("Fetching " + current + "....");
                if (!helper.download(current, plugin.getDataFolder() + "/apt/" + filename + ".yml")) {
                    p.sendMessage(".... " + ChatColor.RED + " error.  Open your log files for more information.");
                    plugin.getLogger().warning("Jar YAML file not found. Please check it.");
                } else {
                    p.sendMessage("...." + ChatColor.GREEN + " done.");
                }
            }
        }
        // The rebuild runs even if every download failed, using whatever files are already in the
        // apt folder.
        YMLFilesToFile();
    }

    void YMLFilesToFile() {
        // The whole apt section is cleared first, so entries whose source files are gone disappear
        // from apt.yml.
        this.settings.getConfig("apt.yml").set("apt", null).save();
        YamlConfiguration aptget = this.settings.getConfig("apt.yml").get();
        FileManager.Config apt = this.settings.getConfig("apt.yml");
        File folder = new File(plugin.getDataFolder() + "/apt/");
        // onEnable creates this folder before any command can reach here.
        for (final File fileEntry : folder.listFiles()) {
            if (!fileEntry.isDirectory()) {

                // Each file is expected to hold apt.<plugin>.url and apt.<plugin>.version; files
                // without an apt section are skipped.
                YamlConfiguration plugininstalleryml = this.settings.getConfig("/apt/" + fileEntry.getName()).get();
                if (!plugininstalleryml.contains("apt")) {
                    continue;
                }
                Set<String> plugins = plugininstalleryml.getConfigurationSection("apt").getKeys(false);
                if (!plugins.isEmpty()) {
                    for (String current : plugins) {
                        String url = plugininstalleryml.getString("apt." + current + ".url");
                        // 1.2.3 becomes the single key 1_2_3. The same name and version from a
                        // later file overwrites the URL from an earlier one.
                        String version = plugininstalleryml.getString("apt." + current + ".version").replace(".", "_");
                        aptget.set("apt." + current.toLowerCase() + "." + version, url);
                    }
                }

                // Saved once per file processed.
                apt.save();
            }
        }
    }

    /**
     * Returns the original key, underscores included, so it can be used directly as a lookup path.
     * A candidate replaces the current best only when compareTo returns 1, so among equal versions
     * the first seen is kept. The result is "0" if no key compares above "0".
     */
    private static String highestVersion(Set<String> versions) {
        String highest_version = "0";
        for (String current : versions) {
            Version candidate = new Version(current);
            Version highest = new Version(highest_version);
            if (candidate.compareTo(highest) == 1) {
                highest_version = current;
            }
        }
        return highest_version;
    }

    void upgrade(String pluginName) {
        String name = pluginName.toLowerCase();
        // Holds the dotted version written by install or a previous upgrade, or null if the plugin
        // is not installed.
        String installed = this.settings.getConfig("installed.yml").get().getString("installed." + name);
        ConfigurationSection versions = this.settings.getConfig("apt.yml").get().getConfigurationSection("apt." + name);
        String highest = versions == null ? "0" : highestVersion(versions.getKeys(false));
        // Proceeds only when the available version is strictly higher than the installed one.
        if (installed == null || new Version(highest).compareTo(new Version(installed)) != 1) {
            plugin.getLogger().info(name + " is not installed or has no newer version.");
            return;
        }
        String path = Paths.get(".").toAbsolutePath().normalize().toString();
        String version = highest.replace("_", ".");
        Path target = pluginJarPath(path, name, version);
        // The old jar is deleted and installed.yml is updated only after the new jar has
        // downloaded.
        if (target != null && helper.download(versions.getString(highest), target.toString())) {
            pluginJarPath(path, name, installed).toFile().delete();
            this.settings.getConfig("installed.yml").set("installed." + name, version).save();
            plugin.getLogger().info("Upgraded " + name + " to " + version + ".... PLEASE RESTART AFTERWARDS.");
        }
    }

    /**
     * Builds <serverPath>/plugins/<name>-<version>.jar and returns it only if its normalized
     * parent is the plugins folder itself. For example, name a with version 1.0 gives
     * plugins/a-1.0.jar, while name ../x normalizes to <serverPath>/x-1.0.jar, whose parent
     * differs, so the result is null. Path syntax errors also yield null.
     */
    private static Path pluginJarPath(String serverPath, String name, String version) {
        try {
            Path base = Paths.get(serverPath, "plugins").normalize();
            Path target = base.resolve(name + "-" + version + ".jar").normalize();
            return base.equals(target.getParent()) ? target : null;
        } catch (InvalidPathException e) {
            return null;
        }
    }

    void upgradeAll() {
        ConfigurationSection installed = this.settings.getConfig("installed.yml").get().getConfigurationSection("installed");
        if (installed != null) {
            for (String current : installed.getKeys(false)) {
                // Each upgrade logs and returns by itself when there is nothing newer.
                upgrade(current);
            }
        }
    }

    void add(String url) {
        FileManager.Config config = this.settings.getConfig("config.yml");
        List<String> servers = config.get().getStringList("server");
        // Appended without a duplicate check, so a URL added twice is fetched twice on update.
        servers.add(url);
        config.set("server", servers).save();
    }

    void autoInstall() {
        String path = Paths.get(".").toAbsolutePath().normalize().toString(); // Path of the server jar
        // The last "/" segment of the working directory is the key used under server in jars.yml.
        String[] patharray = path.split("/");
        String name = patharray[patharray.length - 1];

        // Read straight from disk rather than through FileManager. The expected layout is
        // server.<dir>: group, pluginsgroups.<group>: list of names, and jars.<name>.url /
        // .version.
        File f = new File(plugin.getDataFolder() + "/jars.yml");
        YamlConfiguration plugininstalleryml = YamlConfiguration.loadConfiguration(f);
        String plugingroup = plugininstalleryml.getString("server." + name);
        if (plugingroup != null && !plugingroup.isEmpty()) {
            List<String> plugins = plugininstalleryml.getStringList("pluginsgroups." + plugingroup);
            if (!plugins.isEmpty()) {
                for (String current : plugins) {
                    String url = plugininstalleryml.getConfigurationSection("jars").getString(current + ".url");
                    String version = plugininstalleryml.getConfigurationSection("jars").getString(current + ".version");
                    Path target = pluginJarPath(path, current, version);
                    if (target == null) {
                        plugin.getLogger().warning("Invalid plugin name or version for " + current + ", not downloading.");
                        continue;
                    }
                    File file = target.toFile();
                    // The file name contains the version, so a jar is downloaded only if that
                    // exact version is not already present.
                    if (!file.exists() && !file.isDirectory()) {
                        helper.download(url, target.toString());
                        plugin.getLogger().info("Now downloading " + current + ".... PLEASE RESTART AFTERWARDS.");
                    }
                }
            }
        }
    }
}
