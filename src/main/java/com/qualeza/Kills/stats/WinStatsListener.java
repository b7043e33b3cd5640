/*
 * Adds one win to the game winner's count when a GameEndEvent fires, writing to the MySQL
 * achievements table or to DataManager's player data depending on MySQL.enabled. The wins_table
 * config value names the column or data key. Rows are matched by player name, and the static
 * connection is opened for each event and closed afterward.
 */
package com.qualeza.Kills.stats;

import com.qualeza.Kills.Kills;
import com.qualeza.Kills.DataManager;
import com.walrusone.skywars.api.GameEndEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WinStatsListener implements Listener {

	Kills plugin;


	public WinStatsListener(Kills instance) {
		plugin = instance;
	}
	/**
	 * Static to this class and separate from the kill listener's connection; null whenever no
	 * connection is open.
	 */
	private static Connection connection;


	/**
	 * Same URL and login as the kill listener, but creates no table, so the achievements table
	 * must already exist.
	 */
	public synchronized void connect() {
		try {
			connection = DriverManager.getConnection(
					"jdbc:mysql://"
							+ plugin.getConfig().get("MySQL.ip").toString()
							+ ":"
							+ plugin.getConfig().get("MySQL.port").toString()
							+ "/"

							+ plugin.getConfig().get("MySQL.database").toString()
							+ "",
							plugin.getConfig().get("MySQL.username").toString(),
							plugin.getConfig().get("MySQL.password").toString());

		
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		// close the current connection so a new one can be opened on the next use
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		connection = null;
	}


	public void ensureConnected() {
		if(connection == null)
			connect();
	}
	@EventHandler
	public void onGameEnd(GameEndEvent e)   {
		
		
		String winner = e.getWinner().getName();
		
		String table = plugin.getConfig().get("wins_table").toString();
		if (plugin.getConfig().get("MySQL.enabled").toString().equalsIgnoreCase("true")) {
		try {
			ensureConnected();
			PreparedStatement add = connection
					.prepareStatement("UPDATE `achievements` SET " + table + "=(" + table + "+ ?)" + " WHERE name=?;");
			add.setInt(1, 1);
			add.setString(2, winner);
			add.executeUpdate();
			
		} catch (SQLException ex) {
			ex.printStackTrace();

		}
		disconnect();
		} else {
			// Two stored wins become three, saved immediately.
			int wins = DataManager.getPlayerData().get(winner + "." + table);
			int newWins = wins+1;
			DataManager.getPlayerData().set(winner + "." + table, newWins);
		   	DataManager.getPlayerData().save();
		}
	}


}
