/*
 * Plugin entry point that loads config.yml and data.yml, chooses MySQL or file storage, checks for
 * updates and handles /epicoptions. onEnable sets the static instance first, because the other
 * classes reach settings only through getInstance().ConfigFile(). It then loads the files and
 * stops early if loading disabled the plugin. When MYSQL.ENABLED is true it passes the connection
 * details to MYSQL, whose async task fills the shared static connection. The command opens the GUI
 * or reloads config.yml in place, but first refuses players in any world listed under
 * Blocked-Worlds.
 */
package me.zalvetra.Options;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {



	/**
	 * Null until onEnable runs; getInstance hands it to every other class.
	 */
	private static Main plugin;
	
	/**
	 * Set by the async task in MYSQL.Connect. It stays null in file mode or when connecting fails.
	 */
	public static Connection connection;

	@Override
	public void onEnable() {
		plugin = this;
		new EVENTOS(this);
		
		// Must run before MysqlEnabled() and the MYSQL.* reads, because configuration is null until
		// the files are loaded.
		createFiles();
		// createFiles disables the plugin when either file fails to load, and this check then
		// skips the MySQL setup and the update check.
		if(!isEnabled()) {
			return;
		}
		if(MysqlEnabled()) {
			MYSQL mysql = new MYSQL(configuration.getString("MYSQL.HOST"), configuration.getString("MYSQL.PORT"), configuration.getString("MYSQL.USERNAME"), configuration.getString("MYSQL.DATABASE"), configuration.getString("MYSQL.PASSWORD"));
			mysql.Connect();
		} else {
			Bukkit.getConsoleSender().sendMessage(Prefix() + " §aPlugin has been activated using FILE storage");
		}
		 // The update check runs on the enabling thread. Any exception it throws is printed, and
		 // the plugin stays enabled.
		 SpigotUpdater updater = new SpigotUpdater(this, 57852);
		try {
			if (updater.checkForUpdates()) {
				Bukkit.getConsoleSender().sendMessage("");
				Bukkit.getConsoleSender().sendMessage("§3§l§m------------------------------");
				Bukkit.getConsoleSender().sendMessage("§b          EPIC OPTIONS");
				Bukkit.getConsoleSender().sendMessage("§b          by §F@ExampleDev");
				Bukkit.getConsoleSender().sendMessage("");
				Bukkit.getConsoleSender().sendMessage("§a New update found - Download it here");
				Bukkit.getConsoleSender().sendMessage("§6https://www.spigotmc.org/resources/epic-options-mysql-file-6-editable-options-by-the-player.57852/");
				Bukkit.getConsoleSender().sendMessage("§3§l§m------------------------------");
				Bukkit.getConsoleSender().sendMessage("");
			}
			else {
				Bukkit.getConsoleSender().sendMessage("");
				Bukkit.getConsoleSender().sendMessage("§3§l§m------------------------------");
				Bukkit.getConsoleSender().sendMessage("§b          EPIC OPTIONS");
				Bukkit.getConsoleSender().sendMessage("§b          by §F@ExampleDev");
				Bukkit.getConsoleSender().sendMessage("");
				Bukkit.getConsoleSender().sendMessage("§a You are using the latest version");
				Bukkit.getConsoleSender().sendMessage("§3§l§m------------------------------");
				Bukkit.getConsoleSender().sendMessage("");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * A missing MYSQL.ENABLED key reads as false, so file storage is the default.
	 */
	public boolean MysqlEnabled() {
		if(configuration.getBoolean("MYSQL.ENABLED"))
			return true;
		
		return false;
	}
	
	public FileConfiguration ConfigFile() {
		return configuration;
	}

	/**
	 * Every '&' becomes '§'; for example, '&b[Options]' gives '§b[Options]'.
	 */
	public String Prefix() {
		return configuration.getString("Prefix").replace("&", "§");
	}
	
	public static Main getInstance() {
		return plugin;
	}
	
	/**
	 * Returns the data.yml contents loaded by createFiles; saveCustomYml writes a configuration
	 * like this back to disk.
	 */
	public FileConfiguration getData() {
		return dataConfiguration;
	}
	
	
	private File config;
	private FileConfiguration configuration;
	private File data;
	private FileConfiguration dataConfiguration;
	
	/**
	 * Copies the bundled default of each file only when that file is absent, so edited files are
	 * never overwritten. It then loads both files into fresh configuration objects.
	 */
	private void createFiles() {

		config = new File(getDataFolder(), "config.yml");
		if (!config.exists()) {
			// Creates the plugin data folder if it does not exist yet, before the copy.
			config.getParentFile().mkdirs();
			saveResource("config.yml", false);
		} 

		data = new File(getDataFolder(), "data.yml");
		if (!data.exists()) {
			data.getParentFile().mkdirs();
			saveResource("data.yml", false);
		}


		configuration = new YamlConfiguration();
		dataConfiguration = new YamlConfiguration();
		// If either file fails to load, the plug-in disables itself, so it never runs on empty
		// settings or saves empty data over data.yml.
		try {
			configuration.load(config);
			dataConfiguration.load(data);
		} catch (IOException | InvalidConfigurationException e) {
			e.printStackTrace();
			getServer().getPluginManager().disablePlugin(this);
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("epicoptions")) {
			if(sender instanceof Player) {
				Player player = (Player) sender;
				// The world check comes before every subcommand, so reload is also refused in a
				// blocked world. Console senders skip all of this and get no reply.
				List<String> blockedWorlds = getInstance().ConfigFile().getStringList("Blocked-Worlds");
				if(blockedWorlds.contains(player.getWorld().getName())) {
					player.sendMessage(Prefix() + " §cThis plugin is disabled in this world!");
					return true;
				}
				/*
				 * No arguments. Just the command /epicoptions
				 */
				if(args.length == 0) {
					player.sendMessage("");
					player.sendMessage("§6§m-----------------------------------");
					TextComponent name = new TextComponent();
					name.setText("§b§l       EPIC OPTIONS");
					// The hover text shows the version taken from the plugin description.
					name.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder( "§eEpic Options\n" + "§eby ExampleDev | v." + this.getDescription().getVersion()).create()));
					// Sent through player.spigot() so that the hover event is kept; plain
					// sendMessage would carry only the text.
					player.spigot().sendMessage(name);
					player.sendMessage("");
					player.sendMessage("§a-§7/epicoptions gui §a(Open the GUI)");
					player.sendMessage("§a-§7/epicoptions reload §a(Reload Config)");
					player.sendMessage("");
					player.sendMessage("§6§m-----------------------------------");
					
					
				} else if(args.length >= 1) {
					/*
					 * /epicoptions gui
					 */
					if(args[0].equalsIgnoreCase("GUI")) {
						GUI.OpenInventory(player);
						return true;
					} else if (args[0].equalsIgnoreCase("RELOAD")) {
						if(player.hasPermission("epicoptions.reload")) {
							// Reloads only config.yml, into the same object that ConfigFile
							// returns, so the GUI and Prefix see the new values at once. data.yml
							// is not reread.
							reloadFiles(config, configuration);
							player.sendMessage(Prefix() + configuration.getString("MESSAGES.Config_Reloaded").replace("&", "§"));
						} else {
							player.sendMessage(Prefix() + configuration.getString("MESSAGES.No_Permission").replace("&", "§"));
						}
						return true;
					} else {
						// Any other first argument gets the same help box as a bare /epicoptions.
						player.sendMessage("");
						player.sendMessage("§6§m-----------------------------------");
						TextComponent name = new TextComponent();
						name.setText("§b§l       EPIC OPTIONS");
						name.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder( "§eEpic Options\n" + "§eby ExampleDev | v." + this.getDescription().getVersion()).create()));
						player.spigot().sendMessage(name);
						player.sendMessage("");
						player.sendMessage("§a-§7/epicoptions gui §a(Open the GUI)");
						player.sendMessage("§a-§7/epicoptions reload §a(Reload Config)");
						player.sendMessage("");
						player.sendMessage("§6§m-----------------------------------");
					}
				}
					 
			}
			// Returning true for every /epicoptions call keeps Bukkit from printing the command's
			// usage text.
			return true;
		}
		return false;
	}
	
	/**
	 * Save errors are printed and are not passed on to the caller.
	 */
	public void saveCustomYml(FileConfiguration ymlConfig, File ymlFile) {
		try {
			ymlConfig.save(ymlFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the file into the given object in place, so existing references to that object see the
	 * new values. Any failure is printed, not thrown.
	 */
	public void reloadFiles(File file, FileConfiguration configuration) {
		try {
			configuration.load(file);
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
}
