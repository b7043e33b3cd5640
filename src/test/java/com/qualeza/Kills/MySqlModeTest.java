/*
 * Runs the plug-in against a MySQL-protocol database on localhost:3306 and checks the achievements
 * rows it changes. Before each test the SQL file resets the table, a server starts with MySQL and
 * SkyWarsReloaded on, and Steve and Alex join. Each test reads Steve's row back through the test's
 * own connection. Two tests also count the plug-in's open connections in PROCESSLIST to check that
 * it closes them.
 */
package com.qualeza.Kills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs with MySQL.enabled true, against the MariaDB database that .ci/run creates and the
 * bundled config names; each test starts from the rows of the stand-in achievements.sql.
 */
class MySqlModeTest {

	/**
	 * Passed to addKill here, where the YAML test passes the plain name.
	 */
	private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";

	private Connection database;
	private TestServer server;

	@BeforeEach
	void start() throws Exception {
		// allowMultiQueries lets the whole SQL file run in one execute call below.
		database = DriverManager.getConnection("jdbc:mysql://localhost:3306/kills?allowMultiQueries=true",
				"kills", "kills");
		try (Statement statement = database.createStatement()) {
			statement.execute(Files.readString(new File(TestServer.BASE, "stubs/QuestMaster/achievements.sql").toPath()));
		}
		server = new TestServer("MySQL.enabled", true, "SkyWarsReloaded", true);
		server.console("join Steve", "join Alex");
	}

	@AfterEach
	void close() throws Exception {
		database.close();
	}

	/** Steve's value of the column, or of an SQL expression on his row. */
	private String steve(String expression) throws Exception {
		try (ResultSet row = database.createStatement()
				.executeQuery("SELECT " + expression + " FROM achievements WHERE name = 'Steve'")) {
			// next() is not checked, so the SQL file must hold a row named Steve.
			row.next();
			return row.getString(1);
		}
	}

	/** The ID of the newest connection to the database server. */
	private long lastConnection() throws Exception {
		try (ResultSet row = database.createStatement()
				.executeQuery("SELECT MAX(ID) FROM information_schema.PROCESSLIST")) {
			row.next();
			return row.getLong(1);
		}
	}

	/**
	 * How many of the plug-in's connections with an ID in (after, upTo] are still open, once those
	 * that are closing have had up to a second to go.
	 */
	private int open(long after, long upTo) throws Exception {
		// The test also logs in as kills, so its own connection is left out by ID.
		try (PreparedStatement count = database.prepareStatement("SELECT COUNT(*) FROM information_schema.PROCESSLIST"
				+ " WHERE USER = 'kills' AND ID > ? AND ID <= ? AND ID <> CONNECTION_ID()")) {
			count.setLong(1, after);
			count.setLong(2, upTo);
			int open = 0;
			// The sleep sits in the loop's update, so a zero count returns at once; otherwise the
			// count after the twentieth try, about one second in, is returned as it is.
			for (int wait = 0; wait < 20; wait++, Thread.sleep(50)) {
				try (ResultSet row = count.executeQuery()) {
					row.next();
					open = row.getInt(1);
				}
				if (open == 0) {
					break;
				}
			}
			return open;
		}
	}

	@Test
	void killsRaiseColumnsAndCompleteTheSoloAndTotalQuests() throws Exception {
		server.console("kill Alex ENTITY_ATTACK Steve", "kill Alex ENTITY_ATTACK Steve");
		assertEquals("2", steve("solo_kills"));
		assertEquals("2", steve("total_kills"));
		assertEquals("none", steve("solo_status"));

		// A VOID kill still counts, so this third kill completes the solo quest and resets
		// solo_kills to 0.
		server.console("kill Alex VOID Steve");
		assertEquals("0", steve("solo_kills"));
		assertEquals("done", steve("solo_status"));
		// time_status must lie within the minute before NOW() plus one day.
		assertEquals("1", steve("time_status BETWEEN NOW() + INTERVAL 1 DAY - INTERVAL 1 MINUTE AND NOW() + INTERVAL 1 DAY"));
		assertTrue(server.output().contains("/give Steve diamond 1\nto Steve: \u00A76Quest done! \u00A7aYou reached the solo kills goal."));

		// FALL does not count, so LAVA and PROJECTILE take total_kills from 3 to 5, which
		// completes the weekly quest and resets the count to 0.
		server.console("kill Alex LAVA Steve", "kill Alex FALL Steve", "kill Alex PROJECTILE Steve");
		assertEquals("0", steve("total_kills"));
		assertEquals("done", steve("total_kills_status"));
		assertEquals("1", steve("time_weekly BETWEEN NOW() + INTERVAL 1 WEEK - INTERVAL 1 MINUTE AND NOW() + INTERVAL 1 WEEK"));
		assertTrue(server.output().contains("/say Steve finished the weekly kills quest\nto Steve: \u00A76Weekly quest done!"));
	}

	@Test
	void winFromTheConsoleRaisesTheColumnAndCompletesTheSoloWinQuest() throws Exception {
		server.console("win Steve");
		// Every connection up to the first win's, the plug-in's earlier ones included, must be
		// closed once the second win has run.
		long connections = lastConnection();
		server.console("win Steve");
		assertEquals("2", steve("solo_wins"));
		assertEquals("none", steve("solo_wins_status"));
		assertEquals(0, open(0, connections));

		// The third win completes the solo win quest and resets the count.
		server.console("win Steve");
		assertEquals("0", steve("solo_wins"));
		assertEquals("done", steve("solo_wins_status"));
		assertTrue(server.output().contains("/give Steve gold_ingot 5\nto Steve: \u00A76Quest done! \u00A7aYou reached the solo wins goal."));
	}

	@Test
	void gameEndRaisesTheWinnersWins() throws Exception {
		server.console("gameend Steve");
		assertEquals("1", steve("solo_wins"));
	}

	@Test
	void addKillRaisesBothKillColumns() throws Exception {
		// Only connections opened after this point are counted, so addKill must close every
		// connection it opens.
		long connections = lastConnection();
		new KillsDatabase(server.plugin).addKill(STEVE);
		assertEquals(0, open(connections, Long.MAX_VALUE));
		assertEquals("1", steve("solo_kills"));
		assertEquals("1", steve("total_kills"));
	}
}
