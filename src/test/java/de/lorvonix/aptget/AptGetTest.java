/*
 * Drives the plug-in end to end against a local HTTP server that plays both repositories: each
 * test starts with the plugins folder deleted, writes the YAML it needs, enables a new Main as a
 * server start would, and types commands through run, which returns the messages as text. list
 * fills the served map that the handler reads, so a listing can change between commands.
 */
package de.lorvonix.aptget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Test;

// Runs in target/server; a and b are repositories here
public class AptGetTest {
    private final Map<String, String> served = new HashMap<>();
    private final Path data = Paths.get("plugins", "aptget");
    private boolean permitted = true;
    private Main main;
    private String a;
    private String b;

    @Before
    public void start() throws IOException {
        if (Files.exists(data)) {
            // Deletes the whole plugins folder, jars included; reverse order removes files before
            // their folders, since File.delete fails on a non-empty folder.
            Files.walk(data.getParent()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any .jar path answers the body jar, so every download succeeds; other paths answer
            // what list stored, and an unknown path gets an empty body and thus 404.
            byte[] body = (path.endsWith(".jar") ? "jar" : served.getOrDefault(path, "")).getBytes();
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        a = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.yml";
        b = a.replace("127.0.0.1", "localhost").replace("a.yml", "b.yml");
    }

    private void list(String repository, String name, String version) {
        // Keys by the path part, e.g. /a.yml; the version is quoted so YAML keeps 1.10 a string
        // instead of the number 1.1.
        served.put(repository.substring(repository.lastIndexOf('/')),
                "apt: {" + name + ": {url: '" + jar(name + "-" + version) + "', version: '" + version + "'}}");
    }

    private String jar(String name) {
        return a.replace("a.yml", name + ".jar");
    }

    private boolean installed(String name) {
        return Files.exists(Paths.get("plugins", name + ".jar"));
    }

    private void write(String name, String yml) throws IOException {
        Files.createDirectories(data);
        Files.write(data.resolve(name), yml.getBytes());
    }

    private void enable() {
        // A fresh instance per call, so only what was saved to files carries over.
        main = new Main();
        main.setEnabled(true);
    }

    private String run(String line) {
        StringBuilder said = new StringBuilder();
        String[] words = line.split(" ");
        main.onCommand(new Player() {
            public void sendMessage(String message) {
                said.append(message).append('\n');
            }

            public boolean hasPermission(String name) {
                // Only the admin permission is granted, and only while permitted is true.
                return permitted && name.equals("aptget.admin");
            }
        }, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        return said.toString();
    }

    @Test
    public void enableMakesItsFilesFetchesTheGroupOnceAndRefusesMysql() throws IOException {
        write("jars.yml", "{server: {server: basics}, pluginsgroups: {basics: [tool]}, jars: {tool: {url: '" + jar("tool-1.0") + "', version: 1.0}}}");
        enable();
        // The ../ entry is the group's jar, downloaded into plugins/ during enable.
        for (String name : new String[] {"config.yml", "apt", "apt.yml", "installed.yml", "../tool-1.0.jar"}) {
            assertTrue(name, Files.exists(data.resolve(name)));
        }
        write("../tool-1.0.jar", "kept");
        enable();
        // Had enable fetched the jar again, the file would hold jar instead of kept.
        assertEquals("kept", new String(Files.readAllBytes(data.resolve("../tool-1.0.jar"))));
        write("config.yml", "sql:\n  use: true\n");
        enable();
        assertFalse(main.isEnabled());
    }

    @Test
    public void updateAndInstallTakeTheHighestVersionAndKeepItAfterARestart() throws IOException {
        list(a, "tool", "1.9");
        // Numeric comparison must pick 1.10 over 1.9, the reverse of plain string order.
        list(b, "tool", "1.10");
        write("config.yml", "server: [" + a + ", " + b + "]");
        enable();
        run("apt-get update");
        // Capital T: the name must match regardless of case.
        run("apt-get install Tool");
        assertTrue(installed("tool-1.10"));
        enable();
        // Asked after a restart, so the install must be remembered through files.
        assertTrue(run("apt-get install tool").contains("already installed"));
    }

    @Test
    public void refusals() {
        enable();
        assertEquals("§c[ERROR] Command not found!\n", run("apt-get"));
        assertEquals("§c[ERROR] Please add an url!\n", run("apt-add-repository"));
        assertEquals("§c[ERROR] Command not found!\n", run("apt-get install"));
        assertTrue(run("apt-get install tool").contains("Plugin not found"));
        permitted = false;
        assertEquals("§c[ERROR] no permissions to do that!\n", run("apt-get update"));
    }

    @Test
    public void addedRepositoryIsKeptAndReloadTakesAnEditedList() throws IOException {
        enable();
        run("apt-add-repository " + b);
        enable();
        // The repository added before the restart must be read back from disk.
        assertTrue(run("apt-get update").startsWith("Fetching " + b));
        write("config.yml", "server: [" + a + "]");
        assertEquals("§a[OK] Successfully reloaded!\n", run("apt-get reload"));
        assertTrue(run("apt-get update").startsWith("Fetching " + a));
    }

    @Test
    public void upgradeReplacesOlderJarsOnly() throws IOException {
        list(a, "tool", "1.0");
        list(b, "other", "1.0");
        write("config.yml", "server: [" + a + ", " + b + "]");
        enable();
        run("apt-get update");
        run("apt-get install tool");
        run("apt-get install other");
        list(a, "tool", "2.0");
        list(b, "other", "2.0");
        run("apt-get update");
        run("apt-get upgrade tool");
        assertTrue(installed("tool-2.0") && !installed("tool-1.0") && installed("other-1.0"));
        assertEquals("2.0", YamlConfiguration.loadConfiguration(data.resolve("installed.yml").toFile()).getString("installed.tool"));
        run("apt-get upgrade tool");
        // Upgrading the current version again, or an unknown name, must leave tool-2.0 in place.
        run("apt-get upgrade missing");
        assertTrue(installed("tool-2.0"));
        // Without a name every installed plugin is upgraded, here only other still being old.
        run("apt-get upgrade");
        assertTrue(installed("other-2.0") && !installed("other-1.0"));
    }
}
