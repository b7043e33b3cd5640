/*
 * Stand-in for the Bukkit API (stubs/): a player known by name, online or not.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

	String getName();

	UUID getUniqueId();

	boolean isOnline();

	/** The player while online, else null. */
	Player getPlayer();
}
