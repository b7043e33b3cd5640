/*
 * Each instance wraps one YAML file as a small key-value store. Two fixed instances, one for
 * per-player stats and one for quest settings, are shared through static getters. Writes go
 * straight back to disk.
 */
package com.qualeza.Kills;

import java.io.File;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

	/**
	 * Both instances are built during class initialisation, which calls Kills.getKillsPlugin(), so
	 * this class must not be used before that plugin is loaded.
	 */
	private static final DataManager playerData = new DataManager("playerdata");
	private static final DataManager config = new DataManager("config");

	public static DataManager getPlayerData() {
		return playerData;
	}

	public static DataManager getConfigStore() {
		return config;
	}

	private File file;
	private FileConfiguration yaml;

	private DataManager(String fileName) {
		if (!Kills.getKillsPlugin().getDataFolder().exists()) {
			Kills.getKillsPlugin().getDataFolder().mkdir();
		}
		// The YAML files live in the QuestMaster plugin's folder
		file = new File("plugins/QuestMaster/", fileName + ".yml");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A freshly created empty file loads as an empty configuration.
		yaml = YamlConfiguration.loadConfiguration(file);
	}

	/**
	 * The cast is unchecked and the caller's target type decides it, so assigning a missing path
	 * to an int unboxes null and throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String path) {
		return (T) yaml.get(path);
	}

	public Set<String> getKeys() {
		return yaml.getKeys(false);
	}

	/**
	 * Every set rewrites the whole file at once.
	 */
	public void set(String path, Object value) {
		yaml.set(path, value);
		save();
	}

	public boolean contains(String path) {
		return yaml.contains(path);
	}

	public ConfigurationSection createSection(String path) {
		ConfigurationSection section = yaml.createSection(path);
		save();
		return section;
	}

	public void save() {
		try {
			yaml.save(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
