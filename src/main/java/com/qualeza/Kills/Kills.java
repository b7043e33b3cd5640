/*
 * Bukkit plugin entry point: enabling it registers the kill listener, adds the win listener only
 * when the config enables it, and binds the win command to one WinCommand instance. Disabling it
 * deals with the static connection.
 */
package com.qualeza.Kills;

import com.qualeza.Kills.commands.WinCommand;
import com.qualeza.Kills.stats.KillStatsListener;
import com.qualeza.Kills.stats.WinStatsListener;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Kills extends JavaPlugin implements Listener {

	private static Connection connection;
	private WinCommand winCommand;

	public static Plugin getKillsPlugin() {
		return Bukkit.getServer().getPluginManager()
				.getPlugin("KillsCounter");
	}

	public void onEnable() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new KillStatsListener(this), this);
		// The value is compared as text and case is ignored, so any setting whose string form is
		// "true" turns win tracking on.
		if (getConfig().get("SkyWarsReloaded").toString().equalsIgnoreCase("true")) {
			pm.registerEvents(new WinStatsListener(this), this);
		}

		winCommand = new WinCommand(this);
		getCommand("win").setExecutor(winCommand);
		// Bukkit writes the bundled config.yml only when no config file exists yet.
		saveDefaultConfig();
	}

	public void onDisable() {
		try {
			if (connection != null && connection.isClosed()) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
