/*
 * Records one kill for a player, chosen per call by MySQL.enabled, either in the MySQL
 * achievements table or in the playerdata YAML store. Both paths raise the configured kill column
 * and total_kills by one. The connection opens lazily from the MySQL settings and is closed after
 * each kill.
 */
package com.qualeza.Kills;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class KillsDatabase {

	Kills plugin;

	public KillsDatabase(Kills instance) {
		plugin = instance;
	}

	/**
	 * This field is static and shared by every KillsDatabase, and it is separate from the one in
	 * WinCommand.
	 */
	private static Connection connection;

	public synchronized void connect() {
		try {
			connection = DriverManager.getConnection("jdbc:mysql://"
					+ plugin.getConfig().get("MySQL.ip").toString() + ":"
					+ plugin.getConfig().get("MySQL.port").toString() + "/"
					+ plugin.getConfig().get("MySQL.database").toString(),
					plugin.getConfig().get("MySQL.username").toString(), plugin
							.getConfig().get("MySQL.password").toString());
		} catch (SQLException e) {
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
		if (connection == null) {
			connect();
		}
	}

	public void addKill(String player) {
		String table = plugin.getConfig().get("kills_table").toString();

		if (plugin.getConfig().get("MySQL.enabled").toString()
				.equalsIgnoreCase("true")) {
			ensureConnected();
			try {
				PreparedStatement add = connection
						.prepareStatement("UPDATE `achievements` SET "
								+ table + "=( " + table
								+ " + ?)  WHERE uuid=?;");
				add.setInt(1, 1);
				add.setString(2, player);
				add.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A separate try lets total_kills still rise when the per-mode update fails.
			try {
				PreparedStatement addtotal = connection
						.prepareStatement("UPDATE `achievements` SET total_kills=(total_kills + ?)  WHERE uuid=?;");
				addtotal.setInt(1, 1);
				addtotal.setString(2, player);
				addtotal.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			disconnect();
		} else {
			// Here player is a YAML key prefix: a stored 4 becomes 5, and total_kills rises the
			// same way. A missing key unboxes null and throws.
			int kills = DataManager.getPlayerData().get(
					player + "." + table);
			int newKills = kills + 1;

			int totalKills = DataManager.getPlayerData().get(
					player + ".total_kills");
			int newTotalKills = totalKills + 1;
			
			DataManager.getPlayerData().set(player + "." + table,
					newKills);
			DataManager.getPlayerData().set(player + ".total_kills",
					newTotalKills);

			DataManager.getPlayerData().save();
		}

	}
}
