/*
 * Stand-in for the Bukkit API (stubs/): a player on the server.
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Player extends CommandSender, OfflinePlayer {

	/** The player who killed this one, or null. */
	Player getKiller();

	EntityDamageEvent getLastDamageCause();
}
