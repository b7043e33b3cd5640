/*
 * Stand-in for a Bukkit server (stubs/), a console program that does the host's part and no more.
 * It loads the plug-in whose plugin.yml is on the classpath, gives it its data folder
 * plugins/<name>/, binds the commands that plugin.yml names and enables it. Then it reads console
 * lines:
 *   join <name>                       the player is online
 *   kill <victim> <CAUSE> [killer]    the victim dies, by that cause and killer
 *   gameend <winner>                  the mini-game's game ends with that winner
 *   stop                              disables the plug-in and ends (as the end of input does)
 * and any other line runs as a console command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.walrusone.skywars.api.GameEndEvent;

public class Server {

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, KnownPlayer> players = new HashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final ConsoleCommandSender console = new ConsoleCommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			out.println(message);
		}
	};
	private JavaPlugin plugin;

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.console(line);
		}
		server.disable();
	}

	/** Loads, registers and enables the plug-in that plugin.yml on the classpath describes. */
	@SuppressWarnings("unchecked")
	public JavaPlugin enable() throws Exception {
		Map<String, Object> description;
		try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = description.get("name").toString();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description
				.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
			Map<String, Object> properties = command.getValue() == null ? Map.of() : command.getValue();
			commands.put(command.getKey().toLowerCase(), new PluginCommand(command.getKey(),
					properties.getOrDefault("usage", "/<command>").toString()));
		}
		plugin = (JavaPlugin) Class.forName(description.get("main").toString())
				.getDeclaredConstructor().newInstance();
		plugin.init(this, new File("plugins", name));
		pluginManager.addPlugin(name, plugin);
		plugin.onEnable();
		out.println("Enabled " + name + " " + description.get("version"));
		return plugin;
	}

	public void disable() {
		plugin.onDisable();
		out.println("Stopped");
	}

	/** Runs one console line. What it throws is printed, and the server goes on. */
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "":
				break;
			case "join":
				join(words[1]);
				break;
			case "kill":
				KnownPlayer victim = join(words[1]);
				victim.lastDamageCause = new EntityDamageEvent(DamageCause.valueOf(words[2]));
				victim.killer = words.length > 3 ? join(words[3]) : null;
				pluginManager.callEvent(new PlayerDeathEvent(victim));
				break;
			case "gameend":
				pluginManager.callEvent(new GameEndEvent(join(words[1])));
				break;
			default:
				dispatchCommand(console, line.trim());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Runs the executor bound to the first word, printing its usage when it returns false. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = commands.get(words[0].toLowerCase());
		if (command == null || command.getExecutor() == null) {
			out.println(sender.getName() + " issued server command: /" + commandLine);
			return false;
		}
		try {
			if (!command.getExecutor().onCommand(sender, command, words[0],
					Arrays.copyOfRange(words, 1, words.length))) {
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** The online player of that name, in any case, or null. */
	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	/** The player of that name, online or not. */
	public OfflinePlayer getOfflinePlayer(String name) {
		Player online = getPlayer(name);
		return online != null ? online : new KnownPlayer(name);
	}

	private KnownPlayer join(String name) {
		KnownPlayer player = players.get(name.toLowerCase());
		if (player == null) {
			player = new KnownPlayer(name);
			players.put(name.toLowerCase(), player);
			out.println(name + " joined the game");
		}
		return player;
	}

	/** A player by name, online while the players map holds it. */
	private class KnownPlayer implements Player {

		private final String name;
		private Player killer;
		private EntityDamageEvent lastDamageCause;

		KnownPlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		/** The UUID that a server in offline mode gives the name. */
		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public Player getKiller() {
			return killer;
		}

		@Override
		public EntityDamageEvent getLastDamageCause() {
			return lastDamageCause;
		}

		@Override
		public void sendMessage(String message) {
			out.println("to " + name + ": " + message);
		}

		@Override
		public boolean isOnline() {
			return players.get(name.toLowerCase()) == this;
		}

		@Override
		public Player getPlayer() {
			return isOnline() ? this : null;
		}
	}
}
