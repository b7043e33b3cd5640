/*
 * Runs the plug-in with its data in QuestMaster's playerdata.yml and checks what kills, wins and
 * game ends write there. start enables a server with the given config settings, then zeroes
 * Steve's counts and sets each status to none through DataManager's player data. Each test
 * therefore begins from the same values, whatever earlier tests left. Values are read back by
 * loading the file afresh, so a test sees only what the plug-in has saved.
 */
package com.qualeza.Kills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The jobs with MySQL.enabled false; thresholds of the stand-in quests: 3 kills or wins, 5 total. */
class YamlModeTest {

	/**
	 * Matched by position with STATUSES: each count, then the status of its quest.
	 */
	private static final String[] COUNTS = { "solo_kills", "team_kills", "total_kills", "solo_wins", "team_wins" };
	private static final String[] STATUSES = { "solo_status", "team_status", "total_kills_status",
			"solo_wins_status", "team_wins_status" };

	private TestServer start(Object... settings) throws Exception {
		TestServer server = new TestServer(settings);
		for (String count : COUNTS) {
			DataManager.getPlayerData().set("Steve." + count, 0);
		}
		for (String status : STATUSES) {
			DataManager.getPlayerData().set("Steve." + status, "none");
		}
		return server;
	}

	/**
	 * Reloading the file on each call means a change the plug-in has not saved is not seen.
	 */
	private static Object steve(String key) {
		return YamlConfiguration.loadConfiguration(new File("plugins/QuestMaster/playerdata.yml"))
				.get("Steve." + key);
	}

	@Test
	void killsRaiseCountsAndCompleteTheSoloAndTotalQuests() throws Exception {
		TestServer server = start();
		server.console("kill Alex ENTITY_ATTACK Steve", "kill Alex ENTITY_ATTACK Steve");
		assertEquals(2, steve("solo_kills"));
		assertEquals(2, steve("total_kills"));
		assertEquals("none", steve("solo_status"));
		// No reward command has run before the third kill.
		assertFalse(server.output().contains("give"));

		long now = System.currentTimeMillis();
		server.console("kill Alex PROJECTILE Steve");
		assertEquals(0, steve("solo_kills"));
		assertEquals("done", steve("solo_status"));
		// time_status must be within a minute of one day (86400000 ms) after the kill.
		assertEquals(now + 86400000, (long) steve("time_status"), 60000.0);
		assertTrue(server.output().contains("CONSOLE issued server command: /give Steve diamond 1\n"
				+ "to Steve: \u00A76Quest done! \u00A7aYou reached the solo kills goal.\n"
				+ "to Steve: \u00A77Your reward is on its way.\n"));

		// CONTACT and POISON take total_kills from 3 to 5, which completes the total quest and
		// resets the count.
		server.console("kill Alex CONTACT Steve", "kill Alex POISON Steve");
		assertEquals(0, steve("total_kills"));
		assertEquals("done", steve("total_kills_status"));
		assertEquals(now + 604800000, (long) steve("time_weekly"), 60000.0);
		// The give and say commands have no executor on this server, so each one is only printed
		// as issued by the console.
		assertTrue(server.output().contains("/give Steve diamond 3\n"
				+ "CONSOLE issued server command: /say Steve finished the weekly kills quest\n"
				+ "to Steve: \u00A76Weekly quest done!"));
	}

	@Test
	void onlyKillsByAPlayerWithACountedCauseCount() throws Exception {
		TestServer server = start();
		// VOID and LAVA kills that have a killer both count.
		server.console("kill Alex VOID Steve", "kill Alex LAVA Steve");
		assertEquals(2, steve("total_kills"));

		// A FALL death and deaths with no killer, whoever dies, leave both counts as they were.
		server.console("kill Alex FALL Steve", "kill Alex ENTITY_ATTACK", "kill Steve ENTITY_ATTACK");
		assertEquals(2, steve("total_kills"));
		assertEquals(2, steve("solo_kills"));
	}

	@Test
	void teamTablesCompleteTheTeamQuests() throws Exception {
		// With these tables set, kills and wins go to the team columns and quests, and solo_status
		// stays none.
		TestServer server = start("kills_table", "team_kills", "wins_table", "team_wins");
		server.console("kill Alex ENTITY_ATTACK Steve", "kill Alex ENTITY_ATTACK Steve");
		assertEquals("none", steve("team_status"));
		// The third kill and the third win complete both team quests and reset both counts.
		server.console("kill Alex ENTITY_ATTACK Steve", "win Steve", "win Steve", "win Steve");
		assertEquals(0, steve("team_kills"));
		assertEquals("done", steve("team_status"));
		assertEquals("none", steve("solo_status"));
		assertEquals(0, steve("team_wins"));
		assertEquals("done", steve("team_wins_status"));
		assertTrue(server.output().contains("/give Steve iron_ingot 5\nto Steve: \u00A76Quest done! \u00A7aYou reached the team kills goal."));
		assertTrue(server.output().contains("/give Steve emerald 2\nto Steve: \u00A76Quest done! \u00A7aYou reached the team wins goal."));
	}

	@Test
	void winFromTheConsoleCountsAndCompletesTheSoloWinQuestOfAnOfflinePlayer() throws Exception {
		TestServer server = start();
		server.console("win Steve", "win Steve");
		assertEquals(2, steve("solo_wins"));
		assertEquals("none", steve("solo_wins_status"));
		// The first two wins were accepted, so the server never printed the command's usage.
		assertFalse(server.output().contains("/win <player>"));

		server.console("win Steve");
		assertEquals(0, steve("solo_wins"));
		assertEquals("done", steve("solo_wins_status"));
		// The give line is the last output, so no message went to Steve, who is not online.
		assertTrue(server.output().endsWith("CONSOLE issued server command: /give Steve gold_ingot 5\n"));

		server.console("join Steve");
		// Steve running /win for himself leaves solo_wins at 0, where the console's win raised it.
		server.server.dispatchCommand(Bukkit.getPlayer("Steve"), "win Steve");
		assertEquals(0, steve("solo_wins"));
	}

	@Test
	void gameEndCountsAWinForTheWinner() throws Exception {
		// gameend only counts with SkyWarsReloaded on, which registers the win listener.
		TestServer server = start("SkyWarsReloaded", true);
		server.console("gameend Steve");
		assertEquals(1, steve("solo_wins"));
	}

	@Test
	void addKillRaisesBothKillCounts() throws Exception {
		TestServer server = start();
		new KillsDatabase(server.plugin).addKill("Steve");
		assertEquals(1, steve("solo_kills"));
		assertEquals(1, steve("total_kills"));
	}
}
