/*
 * Stand-in for the mini-game's API (stubs/): a game ended, and this player won it.
 */
package com.walrusone.skywars.api;

import org.bukkit.entity.Player;

public class GameEndEvent {

	private final Player winner;

	public GameEndEvent(Player winner) {
		this.winner = winner;
	}

	public Player getWinner() {
		return winner;
	}
}
