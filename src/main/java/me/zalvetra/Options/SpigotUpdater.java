package me.zalvetra.Options;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks the Spigot resource API for the newest version of a resource. The system property
 * epicoptions.update-api points the check at another address.
 */
public class SpigotUpdater {

	private JavaPlugin plugin;
	private int resource;

	public SpigotUpdater(JavaPlugin plugin, int resource) {
		this.plugin = plugin;
		this.resource = resource;
	}

	/**
	 * Returns true when the newest version differs from the plugin's own.
	 */
	public boolean checkForUpdates() throws Exception {
		URL url = new URL(System.getProperty("epicoptions.update-api", "https://api.spigotmc.org") + "/legacy/update.php?resource=" + resource);
		BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try {
			return !reader.readLine().trim().equals(plugin.getDescription().getVersion());
		} finally {
			reader.close();
		}
	}
}
