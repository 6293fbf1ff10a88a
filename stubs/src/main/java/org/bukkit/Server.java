// Stand-in for the Paper server: loads plug-ins from their plugin.yml, runs console lines and logins.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Loads and enables each plug-in jar or classes folder. */
    public Server(String... paths) throws Exception {
        for (String path : paths) {
            URLClassLoader loader = new URLClassLoader(new URL[] {new File(path).toURI().toURL()},
                    Server.class.getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) {
                yml = new Yaml().load(in);
            }
            Map<String, PluginCommand> own = new HashMap<>();
            ((Map<String, Map<String, String>>) yml.getOrDefault("commands", Map.of()))
                    .forEach((name, entry) -> own.put(name, new PluginCommand(entry.get("usage"))));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
            plugin.init(this, Logger.getLogger((String) yml.get("name")), own);
            plugins.add(plugin);
            plugin.onEnable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    /** Runs a command line as the sender; false when no command has its name. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command");
        return false;
    }

    /** Fires the pre-login event with the offline UUID; when still allowed, puts the player online. */
    public AsyncPlayerPreLoginEvent login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, new PlayerProfile(id));
        pluginManager.callEvent(event);
        if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            // Unlike Bukkit, a login puts the player online at once and nothing ever takes them
            // offline, so a repeated login only replaces the entry.
            players.put(name, new Player(this, name));
            PlayerProfile profile = event.getPlayerProfile();
            System.out.println(name + " joined, UUID " + profile.getId() + ", properties " + profile.getProperties());
        }
        return event;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("login ")) server.login(line.substring(6).strip());
            else if (!line.isBlank()) server.dispatchCommand(System.out::println, line);
        }
        server.plugins.forEach(JavaPlugin::onDisable);
    }
}
