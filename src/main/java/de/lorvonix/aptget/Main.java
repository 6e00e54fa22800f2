/*
 * Bukkit plugin entry point for a package-manager-style plugin installer. On enable it saves the
 * default config.yml and stops, disabled, if sql.use is true. Otherwise it registers the admin
 * permission, makes sure the apt folder exists, runs the jars.yml auto-install, and creates
 * apt.yml and installed.yml. Commands from players holding aptget.admin are passed to the
 * installer; all other senders get no action.
 */
package de.lorvonix.aptget;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    /**
     * The same node is checked by string in onCommand, so the two must match.
     */
    private Permission permission = new Permission("aptget.admin");
    private PluginManager PM = getServer().getPluginManager();
    /**
     * The installer builds its own FileManager, so it shares settings with this class only through
     * the saved files.
     */
    private installer INSTALLER = new installer(this);
    private FileManager fileManager = new FileManager(this);

    @Override
    public void onEnable() {
        // Plugin startup logic
        fileManager.getConfig("config.yml").copyDefaults(true).save();
        // When sql.use is true the plugin disables itself before registering the permission or
        // creating any files.
        if (fileManager.getConfig("config.yml").get().getBoolean("sql.use")) {
            getLogger().info(getDescription().getName() + " does not support mysql at this moment. So shutting down....");
            setEnabled(false);
            return;
        }
        PM.addPermission(permission);
        // Downloaded repository lists are stored here, and installer.YMLFilesToFile later reads
        // them back.
        File f = new File(getDataFolder() + "/apt/");
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (SecurityException se) {
                getLogger().warning("Can't create dir, check it:" + getDataFolder() + "/apt/");
            }
        }
        // This runs before apt.yml and installed.yml are created, which is fine because
        // autoInstall reads only jars.yml.
        INSTALLER.autoInstall();
        try {
            helper.createFile(getDataFolder().getAbsolutePath(), "/apt.yml");
            fileManager.getConfig("apt.yml").copyDefaults(true).save();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            helper.createFile(getDataFolder().getAbsolutePath(), "/installed.yml");
            fileManager.getConfig("installed.yml").copyDefaults(true).save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders that are not players, such as the console, fall through to return false.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("aptget.admin")) {
                if (label.equalsIgnoreCase("apt-get")) {
                    if (args.length == 0) {
                        player.sendMessage(ChatColor.RED + "[ERROR] Command not found!");
                        // Returning false makes Bukkit show the command's usage text as well as
                        // this message.
                        return false;
                    } else if (!args[0].equalsIgnoreCase("reload")) {
                        if (args[0].equalsIgnoreCase("update")) {
                            INSTALLER.update(player);
                            return true;
                        } else if (args[0].equalsIgnoreCase("upgrade")) {
                            // A non-empty second argument upgrades one plugin; "upgrade" alone
                            // upgrades every plugin in installed.yml.
                            if (args.length > 1 && !args[1].isEmpty()) {
                                INSTALLER.upgrade(args[1]);
                            } else {
                                INSTALLER.upgradeAll();
                            }
                            return true;
                        } else if (args[0].equalsIgnoreCase("install") && args.length > 1) {
                            INSTALLER.install(args[1], player);
                            return true;
                        }
                    } else {
                        // Only config.yml is reloaded; apt.yml and installed.yml are reread by the
                        // installer's own FileManager.
                        fileManager.reloadConfig("config.yml");
                        player.sendMessage(ChatColor.GREEN + "[OK] Successfully reloaded!");
                        return false;
                    }
                    // Reached for an unknown subcommand or for install without a name.
                    player.sendMessage(ChatColor.RED + "[ERROR] Command not found!");
                } else if (label.equalsIgnoreCase("apt-add-repository")) {
                    if (args.length == 0) {
                        player.sendMessage(ChatColor.RED + "[ERROR] Please add an url!");
                        return false;
                    }
                    // Only args[0] is added; any further arguments are ignored.
                    INSTALLER.add(args[0]);
                }
                return false;
            } else {
                player.sendMessage(ChatColor.RED + "[ERROR] no permissions to do that!");
                // Returns true so Bukkit does not add the usage text to the permission message.
                return true;
            }
        }
        return false;
    }
}
