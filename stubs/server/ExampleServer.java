// Plays the server: enables the plug-in, then types each input line as an admin's command.
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ExampleServer {
    public static void main(String[] args) throws Exception {
        String main = YamlConfiguration.loadConfiguration(new InputStreamReader(ExampleServer.class.getResourceAsStream("/plugin.yml"))).getString("main");
        // Instantiates the main class directly, outside the plugin class loader Bukkit would use.
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.setEnabled(true);
        Player player = new Player() {
            public void sendMessage(String message) {
                System.out.println(message);
            }

            public boolean hasPermission(String name) {
                return name.equals("aptget.admin");
            }
        };
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; plugin.isEnabled() && (line = in.readLine()) != null; ) {
            String[] words = line.split(" ");
            plugin.onCommand(player, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
