/*
 * Checks what enabling the plug-in sets up: the win command's executor, the listeners it registers
 * and the config file it writes. TestServer deletes the data folder's config.yml before the first
 * server starts and writes none there, so the file compared afterwards was written by the plug-in.
 */
package com.qualeza.Kills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.qualeza.Kills.commands.WinCommand;
import com.qualeza.Kills.stats.KillStatsListener;
import com.qualeza.Kills.stats.WinStatsListener;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class KillsTest {

	@Test
	void enablingBindsWinRegistersListenersAndWritesTheDefaultConfig() throws Exception {
		TestServer server = new TestServer();
		assertInstanceOf(WinCommand.class, server.plugin.getCommand("win").getExecutor());
		// The list keeps registration order, so this demands exactly one listener when
		// SkyWarsReloaded is not set.
		assertEquals(List.of(KillStatsListener.class), listeners(server));
		assertEquals(Files.readString(new File(TestServer.BASE, "src/main/resources/config.yml").toPath()),
				Files.readString(TestServer.CONFIG.toPath()));

		// With SkyWarsReloaded true, the win listener must come after the kill listener.
		server = new TestServer("SkyWarsReloaded", true);
		assertEquals(List.of(KillStatsListener.class, WinStatsListener.class), listeners(server));
	}

	private static List<Class<?>> listeners(TestServer server) {
		return server.server.getPluginManager().getListeners().stream().map(Object::getClass)
				.collect(Collectors.toList());
	}
}
