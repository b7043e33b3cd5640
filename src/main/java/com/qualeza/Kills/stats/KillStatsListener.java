/*
 * Counts player-on-player kills and awards kill quests, storing counts either in the MySQL
 * achievements table or in DataManager's player data, depending on the MySQL.enabled config value.
 * On a death with a known killer and damage cause, onPlayerDeath calls incrementKills and then
 * checkQuests for the killer. incrementKills adds one to the configured kills column and to
 * total_kills. checkQuests reads those counts back and, once a configured requirement is reached,
 * resets the counter, marks the quest done with an expiry time, runs configured console commands
 * and messages the player. The JDBC connection is a static field that ensureConnected opens lazily
 * and disconnect closes after each batch of updates; MySQL rows are keyed by UUID string, file
 * entries by player name.
 */
package com.qualeza.Kills.stats;

import com.qualeza.Kills.Kills;
import com.qualeza.Kills.DataManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;

public class KillStatsListener implements Listener {

	/**
	 * Source of every configuration value read here: the MySQL.* settings, kills_table and the
	 * Messages.* texts.
	 */
	Kills plugin;

	
	public KillStatsListener(Kills instance) {
		plugin = instance;
	}
	 /**
	  * Static, so all instances of this listener share one connection; it is null whenever no
	  * connection is open.
	  */
	 private static Connection connection;

	 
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
	           
	          
	            // Runs on every connect; IF NOT EXISTS makes it a no-op once the achievements
	            // table exists, so existing counts are kept.
	            PreparedStatement statement = connection
	                    .prepareStatement("CREATE TABLE IF NOT EXISTS achievements (ID int(11) NOT NULL AUTO_INCREMENT, uuid varchar(70) DEFAULT NULL, name varchar(70) DEFAULT NULL, solo_kills varchar(20) DEFAULT NULL, solo_wins varchar(20) DEFAULT NULL, team_kills varchar(20) DEFAULT NULL, team_wins varchar(20) DEFAULT NULL, solo_status varchar(20) DEFAULT NULL, solo_wins_status varchar(20) DEFAULT NULL, team_status varchar(20) DEFAULT NULL, team_wins_status varchar(20) DEFAULT NULL, total_kills varchar(20) DEFAULT NULL, total_kills_status varchar(20) DEFAULT NULL, time_status timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, time_weekly timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (ID)) ENGINE=InnoDB  DEFAULT CHARSET=latin1 AUTO_INCREMENT=9 ;");
	            statement.executeUpdate();
	       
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
	        // Cleared even when close fails, so the next ensureConnected always opens a fresh
	        // connection instead of reusing the old one.
	        connection = null;
	    }

	    
	    /**
	     * Only tests for null, so it does not detect a connection the server has closed; callers
	     * here disconnect after each batch of work so the next call reconnects.
	     */
	    public void ensureConnected() {
	        if(connection == null)
	            connect();
	    }
	/**
	 * Handles each player death: the victim is sent the text dead, and a kill is credited only
	 * when a killing player is recorded and the final damage cause is one of the causes listed
	 * below.
	 */
	@EventHandler
		public void onPlayerDeath(PlayerDeathEvent e) throws SQLException {
			Player player = e.getEntity();
			 player.sendMessage("dead");
			 Player killer = player.getKiller();
			 EntityDamageEvent lastDamage = player.getLastDamageCause();
			 // only deaths caused by another player are counted
			 if (killer == null || lastDamage == null) {
				 return;
			 }
		        DamageCause cause = lastDamage.getCause();
		       
		        // Any value other than true, compared without case, selects the file store; the
		        // two branches differ only in whether the killer is keyed by UUID or by name.
		        if (plugin.getConfig().get("MySQL.enabled").toString().equalsIgnoreCase("true")) {
		    	   
		        //if player is killed
		        if (player instanceof Player && cause == DamageCause.CONTACT || cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_ATTACK || cause == DamageCause.POISON || cause == DamageCause.PROJECTILE) {
		        	String killeruuid = player.getKiller().getUniqueId().toString();
		        	  incrementKills(killeruuid);
		        	  // Called after incrementKills so the quest check reads a count that already
		        	  // includes this kill.
		        	  checkQuests(player.getKiller());
		        }
		        // VOID deaths also count; killer was read from the same getKiller call, so the
		        // comparison holds whenever this point is reached.
		        if(player instanceof Player && cause == DamageCause.VOID && killer == player.getKiller()) {
		        	String killeruuid = player.getKiller().getUniqueId().toString();
		        	  incrementKills(killeruuid);
		        	  checkQuests(player.getKiller());
		        }
		        if(player instanceof Player && cause == DamageCause.LAVA && killer == player.getKiller()) {
		        	String killeruuid = player.getKiller().getUniqueId().toString();
		        	  incrementKills(killeruuid);
		        	  checkQuests(player.getKiller());
		        }

		        // Closes the connection that checkQuests reopened, since incrementKills already
		        // closed its own.
		        disconnect();
		        
		        } else {
		        	
		        	 if (player instanceof Player && cause == DamageCause.CONTACT || cause == DamageCause.BLOCK_EXPLOSION || cause == DamageCause.ENTITY_ATTACK || cause == DamageCause.POISON || cause == DamageCause.PROJECTILE) {
		 	        	// The file store keys entries by player name rather than UUID.
		 	        	String killername = killer.getName();
		 	        	  incrementKills(killername);
		 	        	  checkQuests(player.getKiller());
		 	        }
		 	        if(player instanceof Player && cause == DamageCause.VOID && killer == player.getKiller()) {
		 	        	String killername = player.getKiller().getName();
		 	        	 incrementKills(killername);
		 	        	  checkQuests(player.getKiller());
		 	        }
		 	        if(player instanceof Player && cause == DamageCause.LAVA && killer == player.getKiller()) {
		 	        	String killername = player.getKiller().getName();
		 	        	 incrementKills(killername);
		 	        	  checkQuests(player.getKiller());
		 	        }
		        }
	}
	    /**
	     * Adds one to the column or key named by kills_table and one to total_kills for the given
	     * player, who is identified by UUID string in MySQL mode and by name in file mode.
	     */
	    public void incrementKills(String player) { 
	    	String table = plugin.getConfig().get("kills_table").toString();
	    	if (plugin.getConfig().get("MySQL.enabled").toString().equalsIgnoreCase("true")) {
		        try {
		        	ensureConnected();
		        	// The column name is concatenated into the SQL because JDBC binds only values;
		        	// with kills_table set to solo_kills the statement reads UPDATE `achievements`
		        	// SET solo_kills=( solo_kills + ?)  WHERE uuid=?;. If no row has that uuid,
		        	// nothing is updated and no row is created.
		        	PreparedStatement add = connection
		                    .prepareStatement("UPDATE `achievements` SET " + table + "=( " + table + " + ?) " + " WHERE uuid=?;");
		            add.setInt(1, 1);
		            add.setString(2, player);
		            add.executeUpdate();
		            
		        } catch (SQLException e) {
		                e.printStackTrace();
		        }
		        
		        // A separate try block, so total_kills is still attempted when the first update
		        // fails.
		        try {
		        	PreparedStatement addtotal = connection
		                    .prepareStatement("UPDATE `achievements` SET total_kills=(total_kills + ?)" + "  WHERE uuid=?;");
		        	addtotal.setInt(1, 1);
		            addtotal.setString(2, player);
		            addtotal.executeUpdate();
		        } catch (SQLException e) {
		                e.printStackTrace();
		        }
		        
		        // Closes the connection after both updates; checkQuests reopens it.
		        disconnect();

		    } else {
		    	
		    	// Stored values solo_kills 4 and total_kills 10 become 5 and 11, written back with
		    	// a single save.
		    	int kills = DataManager.getPlayerData().get(player + "." + table);
		    	int newKills = kills+1;
		    	int totalKills = DataManager.getPlayerData().get(player + ".total_kills");
		    	int newTotalKills = totalKills+1;
		    	
		    	DataManager.getPlayerData().set(player + "." + table, newKills);
		    	DataManager.getPlayerData().set(player + ".total_kills", newTotalKills);
			   	DataManager.getPlayerData().save();
		    }
	    
	    }
	    
	    /**
	     * Quest 1 is solo kills, quest 3 team kills and quest 5 total kills, each with a
	     * requirement and command list in DataManager's config store. Reaching a requirement
	     * resets that counter to 0 and sets its status to done with an expiry one day ahead
	     * (quests 1 and 3) or one week ahead (quest 5), then runs the commands from the console
	     * and messages the player. The SQL branch leaves its connection open for the caller to
	     * close.
	     */
	    public void checkQuests(Player player) throws SQLException {
	    	if (plugin.getConfig().get("MySQL.enabled").toString().equalsIgnoreCase("true")) {
	    	ensureConnected();
	    	 PreparedStatement get = connection
	                 .prepareStatement("SELECT * FROM achievements WHERE uuid=?;");
	         get.setString(1, player.getUniqueId().toString());
	         ResultSet result = get.executeQuery();
	         // The result of next is not checked; the values below come from the first row
	         // matching the killer's UUID.
	         result.next();
	         
	    	String table = plugin.getConfig().get("kills_table").toString();
	    	
	    	// The kills_table column is read by name; any value other than solo_kills, compared
	    	// without case, is handled as the team quest below.
	    	int kills = result.getInt(table);
	    	
	    	if (table.equalsIgnoreCase("solo_kills")) {
	    		
	    		// With 1.kills set to 10, the tenth counted solo kill since the last reset reaches
	    		// the requirement.
	    		int req = DataManager.getConfigStore().get("1.kills");
	    		if (kills >= req) {
	    			String uuid = player.getUniqueId().toString();
	    			PreparedStatement update = connection
	    	                 .prepareStatement("UPDATE achievements SET solo_kills=?, solo_status=?, time_status=(now()+ INTERVAL 1 DAY) WHERE uuid=?;");
	    	         update.setInt(1, 0);
	    	         update.setString(2, "done");
	    	         update.setString(3, uuid);
	    	         update.executeUpdate();  
	    	         
	    	        
	    	         List<String> commands = DataManager.getConfigStore().get("1.Commands");

    	      	    // Each command runs as the console with every %player% replaced by the
    	      	    // killer's name.
    	      	    for (String command : commands) {

    	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
    	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

    	      	    }

	    	         
	    	         sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.SoloKillsQuestDone")));
	    			
	    		}
	    		
	    	}  else {
	    		
	    		int req = DataManager.getConfigStore().get("3.kills");
	    		if (kills >= req) {
	    			String uuid = player.getUniqueId().toString();
	    			PreparedStatement update = connection
	    	                 .prepareStatement("UPDATE achievements SET team_kills=?, team_status=?, time_status=(now()+ INTERVAL 1 DAY) WHERE uuid=?;");
	    	         update.setInt(1, 0);
	    	         update.setString(2, "done");
	    	         update.setString(3, uuid);
	    	         update.executeUpdate();
	    	         
	    	         List<String> commands = DataManager.getConfigStore().get("3.Commands");

	      	      	    for (String command : commands) {

	      	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
	      	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

	      	      	    }
	    	         
	    	         sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.TeamKillsQuestDone")));
	    			
	    		}
	    		
	    	}
	    	
	    	// Read from the row fetched before the updates above, which never change total_kills,
	    	// so this is the count including this kill.
	    	int totalkills = result.getInt("total_kills");
	    	
	    	
	    	int req = DataManager.getConfigStore().get("5.Kills");
	    	if (totalkills >= req) {
	    		
	    		String uuid = player.getUniqueId().toString();
	    		PreparedStatement update = connection
	    	                 .prepareStatement("UPDATE achievements SET total_kills=?, total_kills_status=?, time_weekly=(now()+ INTERVAL 1 WEEK) WHERE uuid=?;");
	    	         update.setInt(1, 0);
	    	         update.setString(2, "done");
	    	         update.setString(3, uuid);
	    	         update.executeUpdate();
	    	    
	    	         List<String> commands = DataManager.getConfigStore().get("5.Commands");

		      	      	    for (String command : commands) {

		      	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
		      	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

		      	      	    }
		      	      	 
		      	    	sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.TotalKillsQuestDone")));
	    	         return;
	    		
	    	}
	    	
	    } else {
	    	// File mode reads the solo or team counter by its fixed key rather than by the
	    	// kills_table value, keyed by player name.
	    	String table = plugin.getConfig().get("kills_table").toString();
	    	
	    	String name = player.getName();
	    	if (table.equalsIgnoreCase("solo_kills")) {

	    	int kills = DataManager.getPlayerData().get(name + ".solo_kills");
	    	int req = DataManager.getConfigStore().get("1.kills");
	    	if (kills >= req) {
	    		
	    		DataManager.getPlayerData().set(name + ".solo_kills", 0);
	    		DataManager.getPlayerData().set(name + ".solo_status", "done");
	    		// 86400000 ms is 24 hours; the expiry is stored as epoch milliseconds, while the
	    		// SQL branch stores a timestamp.
	    		long questTime = System.currentTimeMillis() + 86400000;
	    		DataManager.getPlayerData().set(name + ".time_status", questTime);
	    		DataManager.getPlayerData().save();
	    		
	    		  List<String> commands = DataManager.getConfigStore().get("1.Commands");

	      	      	    for (String command : commands) {

	      	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
	      	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

	      	      	    }
	    		
	    		sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.SoloKillsQuestDone")));
	    		
	    	}
	    		
	    	} else {

	    		int kills = DataManager.getPlayerData().get(name + ".team_kills");
		    	int req = DataManager.getConfigStore().get("3.kills");
		    	if (kills >= req) {
		    		
		    		DataManager.getPlayerData().set(name + ".team_kills", 0);
		    		DataManager.getPlayerData().set(name + ".team_status", "done");
		    		long questTime = System.currentTimeMillis() + 86400000;
		    		DataManager.getPlayerData().set(name + ".time_status", questTime);
		    		DataManager.getPlayerData().save();
		    		
		    		 List<String> commands = DataManager.getConfigStore().get("3.Commands");

		      	      	    for (String command : commands) {

		      	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
		      	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

		      	      	    }
		    		sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.TeamKillsQuestDone")));
		    		
		    	}
	    		
	    		
	    	}
	    	
	    	// Read after the solo or team save, which never touches total_kills, so this count
	    	// includes the current kill.
	    	int totalkills = DataManager.getPlayerData().get(name + ".total_kills");
	    	int req = DataManager.getConfigStore().get("5.Kills");
	    	if (totalkills >= req) {
	    		
	    		DataManager.getPlayerData().set(name + ".total_kills", 0);
	    		DataManager.getPlayerData().set(name + ".total_kills_status", "done");
	    		// 604800000 ms is 7 days, matching the one-week interval used in the SQL branch.
	    		long questTime = System.currentTimeMillis() + 604800000;
	    		DataManager.getPlayerData().set(name + ".time_weekly", questTime);
	    		DataManager.getPlayerData().save();
	    		
	    		 List<String> commands = DataManager.getConfigStore().get("5.Commands");

	      	      	    for (String command : commands) {

	      	      	    ConsoleCommandSender console = Bukkit.getConsoleSender();
	      	      	    Bukkit.dispatchCommand(console, command.replace("%player%", player.getName()));

	      	      	    }
	    		sendSplitMessage(player, ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("Messages.TotalKillsQuestDone")));
	    		return;
	    		
	    	}
	    	
	    }
	    	
	    	
	    }
	    /**
	     * Does nothing for a null player or message or an offline player; otherwise splits on the
	     * two characters /n, so Quest done!/nReward given arrives as two chat lines.
	     */
	    public void sendSplitMessage(Player player, String message){
			if(player==null||message==null)return;
			if(!player.isOnline())return;
			String[] lines = message.split("/n");
			for (String m : lines) {
				player.sendMessage(m);
			}
		}
	    

}
