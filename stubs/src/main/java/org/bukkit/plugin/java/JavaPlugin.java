// Stand-in for the Bukkit server API (not the real server): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private Server server;
	private File file;
	private File dataFolder;
	private PluginDescriptionFile description;
	private boolean enabled;

	/** Called by the server that loaded the plug-in's jar, before onEnable. */
	public final void init(Server server, File file, File dataFolder, PluginDescriptionFile description) {
		this.server = server;
		this.file = file;
		this.dataFolder = dataFolder;
		this.description = description;
	}

	/** Set by the server as it enables the plug-in, and cleared by the plugin manager as it disables it. */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	/** Copies a file out of the plug-in's jar into its data folder. */
	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		if (out.exists() && !replace) {
			return;
		}
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry(path);
			if (entry == null) {
				throw new IllegalArgumentException("The jar " + file + " holds no " + path);
			}
			out.getParentFile().mkdirs();
			Files.copy(jar.getInputStream(entry), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Could not save " + path, e);
		}
	}
}
