/*
 * Stand-in for the Bukkit API (stubs/): a plug-in that the server has loaded.
 */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {

	/** The plug-in's own folder, plugins/<name>/ under the server's working folder. */
	File getDataFolder();
}
