/*
 * Handles the console-only win command. It adds one win for the named player in MySQL or the
 * playerdata YAML store, then checks the solo or team win quest. When the count reaches the
 * threshold from the quest settings, the counter resets to zero, the quest is marked done,
 * time_status moves on one day, console commands run and a colored message is sent.
 */
package com.qualeza.Kills.commands;

import com.qualeza.Kills.DataManager;
import com.qualeza.Kills.Kills;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class WinCommand implements CommandExecutor {

	Kills plugin;

	public WinCommand(Kills instance) {
		plugin = instance;
	}

	/**
	 * This field is static and shared by all WinCommand instances, and it is separate from the one
	 * in KillsDatabase.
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

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Players and other senders fall through. args[0] must hold the player's name, since it is
		// read without a length check.
		if (cmd.getName().equalsIgnoreCase("win")
				&& sender instanceof ConsoleCommandSender) {

			String table = plugin.getConfig().get("wins_table").toString();

			if (plugin.getConfig().get("MySQL.enabled").toString()
					.equalsIgnoreCase("true")) {
				try {
					ensureConnected();
					// In MySQL this row is matched by name, while checkWinRewards looks it up by
					// UUID.
					PreparedStatement add = connection
							.prepareStatement("UPDATE `achievements` SET "
									+ table + "=(" + table
									+ "+ ?) WHERE name=?;");
					add.setInt(1, 1);
					add.setString(2, args[0]);
					add.executeUpdate();
					// This line is reached only when the update succeeds. After an exception the
					// connection stays set for the next call.
					disconnect();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				OfflinePlayer winner = Bukkit.getOfflinePlayer(args[0]);
				try {
					checkWinRewards(winner);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				int wins = DataManager.getPlayerData().get(
						args[0] + "." + table);
				int newWins = wins + 1;
				DataManager.getPlayerData().set(
						args[0] + "." + table, newWins);

				DataManager.getPlayerData().save();
				OfflinePlayer winner = Bukkit.getOfflinePlayer(args[0]);
				try {
					checkWinRewards(winner);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public void checkWinRewards(OfflinePlayer player) throws SQLException {
		if (plugin.getConfig().get("MySQL.enabled").toString()
				.equalsIgnoreCase("true")) {
			ensureConnected();
			String table = plugin.getConfig().get("wins_table").toString();
			String uuid = player.getUniqueId().toString();
			PreparedStatement get = connection
					.prepareStatement("SELECT * FROM achievements WHERE uuid=?");
			get.setString(1, uuid);

			ResultSet result = get.executeQuery();
			// The return value of next() is not checked. With no row for the UUID, getInt throws
			// SQLException, which propagates to onCommand and is printed there.
			result.next();
			// onCommand has already added this win to the stored count.
			int wins = result.getInt(table);

			// Only the column name solo_wins, in any case, selects the solo quest in section 2.
			// Every other name uses section 4 and writes the team_wins columns.
			if (table.equalsIgnoreCase("solo_wins")) {
				int req = DataManager.getConfigStore().get("2.wins");
				if (wins >= req) {
					// Resets the counter to 0, marks the quest done and sets time_status to one
					// day after the database's current time.
					PreparedStatement update = connection
							.prepareStatement("UPDATE achievements SET solo_wins=?, solo_wins_status=?, time_status=(now()+ INTERVAL 1 DAY) WHERE uuid=?;");
					update.setInt(1, 0);
					update.setString(2, "done");
					update.setString(3, uuid);
					update.executeUpdate();

					List<String> commands = DataManager.getConfigStore().get(
							"2.Commands");
					// Each configured command runs as the console with %player% replaced by the
					// name. A missing list throws NullPointerException.
					for (String command : commands) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								command.replace("%player%", player.getName()));
					}

					sendMessages(
							player,
							ChatColor.translateAlternateColorCodes('&',
									plugin.getConfig().getString(
											"Messages.SoloWinsQuestDone")));
				}
			} else {
				int req = DataManager.getConfigStore().get("4.wins");
				if (wins >= req) {
					PreparedStatement update = connection
							.prepareStatement("UPDATE achievements SET team_wins=?, team_wins_status=?, time_status=(now()+ INTERVAL 1 DAY) WHERE uuid=?;");
					update.setInt(1, 0);
					update.setString(2, "done");
					update.setString(3, uuid);
					update.executeUpdate();
					List<String> commands = DataManager.getConfigStore().get(
							"4.Commands");
					for (String command : commands) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								command.replace("%player%", player.getName()));
					}

					sendMessages(
							player,
							ChatColor.translateAlternateColorCodes('&',
									plugin.getConfig().getString(
											"Messages.TeamWinsQuestDone")));
				}
			}
		} else {
			String table = plugin.getConfig().get("wins_table").toString();
			String name = player.getName();

			if (table.equalsIgnoreCase("solo_wins")) {
				// Reads the fixed solo_wins key, not the configured column.
				int wins = DataManager.getPlayerData().get(
						name + ".solo_wins");

				int req = DataManager.getConfigStore().get("2.wins");
				if (wins >= req) {

					DataManager.getPlayerData().set(name + ".solo_wins", 0);
					DataManager.getPlayerData().set(
							name + ".solo_wins_status", "done");

					// one day in milliseconds
					long questTime = System.currentTimeMillis() + 86400000;

					DataManager.getPlayerData().set(name + ".time_status",
							questTime);

					DataManager.getPlayerData().save();

					List<String> commands = DataManager.getConfigStore().get(
							"2.Commands");
					for (String command : commands) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								command.replace("%player%", player.getName()));
					}

					sendMessages(
							player,
							ChatColor.translateAlternateColorCodes('&',
									plugin.getConfig().getString(
											"Messages.SoloWinsQuestDone")));
				}
			} else {
				int wins = DataManager.getPlayerData().get(
						name + ".team_wins");

				int req = DataManager.getConfigStore().get("4.wins");
				if (wins >= req) {
					DataManager.getPlayerData().set(name + ".team_wins", 0);
					DataManager.getPlayerData().set(
							name + ".team_wins_status", "done");
					// one day in milliseconds
					long questTime = System.currentTimeMillis() + 86400000;
					DataManager.getPlayerData().set(name + ".time_status",
							questTime);

					DataManager.getPlayerData().save();

					List<String> commands = DataManager.getConfigStore().get(
							"4.Commands");
					for (String command : commands) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								command.replace("%player%", player.getName()));
					}

					sendMessages(
							player,
							ChatColor.translateAlternateColorCodes('&',
									plugin.getConfig().getString(
											"Messages.TeamWinsQuestDone")));
				}
			}
		}
	}

	// Sends each "/n"-separated line of the message to an online player
	public void sendMessages(OfflinePlayer player, String message) {
		// A player who went offline gets the reward commands but no message.
		if (player == null || message == null || !player.isOnline()) {
			return;
		}
		for (String m : message.split("/n")) {
			player.getPlayer().sendMessage(m);
		}
	}
}
