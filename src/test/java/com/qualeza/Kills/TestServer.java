package com.qualeza.Kills;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The stand-in server with the plug-in enabled, in the tests' server folder (target/server), its
 * console output kept. The QuestMaster stand-in data is laid there afresh once a test run.
 */
final class TestServer {

	static final File BASE = new File(System.getProperty("basedir"));
	static final File CONFIG = new File("plugins/KillsCounter/config.yml");

	static {
		try {
			Files.createDirectories(Path.of("plugins/QuestMaster"));
			for (String name : new String[] { "config.yml", "playerdata.yml" }) {
				Files.copy(new File(BASE, "stubs/QuestMaster/" + name).toPath(),
						Path.of("plugins/QuestMaster", name), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	final Server server;
	final Kills plugin;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * With no settings the data folder holds no config.yml; else it holds the bundled one with
	 * these paths set: path, value, path, value...
	 */
	TestServer(Object... settings) throws Exception {
		Files.deleteIfExists(CONFIG.toPath());
		if (settings.length > 0) {
			YamlConfiguration config = YamlConfiguration
					.loadConfiguration(new File(BASE, "src/main/resources/config.yml"));
			for (int i = 0; i < settings.length; i += 2) {
				config.set((String) settings[i], settings[i + 1]);
			}
			config.save(CONFIG);
		}
		server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
		plugin = (Kills) server.enable();
	}

	void console(String... lines) {
		for (String line : lines) {
			server.console(line);
		}
	}

	String output() {
		return out.toString(StandardCharsets.UTF_8);
	}
}
