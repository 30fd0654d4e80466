// Stand-in for the Bukkit server (not the real server): it loads the plug-in jars in plugins/, runs their
// tasks at 20 ticks a second, and reads console lines that play the players.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarFile;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final CommandSender console = this::print;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	/** Started in the server's folder; console lines come from standard input. */
	public static void main(String[] args) throws IOException {
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		new Server(new File("."), out).run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		System.exit(0);
	}

	/** Loads the plug-ins, then handles console lines on this, the main thread, until stop or end of input. */
	public void run(Reader input) throws IOException {
		Bukkit.setServer(this);
		loadPlugins();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(input)) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		}, "Console reader");
		reader.setDaemon(true);
		reader.start();
		long resume = 0;
		while (true) {
			long next = System.nanoTime() + 50_000_000L;
			scheduler.tick();
			String line;
			while (scheduler.currentTick() >= resume && (line = lines.poll()) != null) {
				String[] words = line.trim().split(" +", 3);
				if (words[0].equals("stop")) {
					for (JavaPlugin plugin : plugins) {
						pluginManager.disablePlugin(plugin);
					}
					scheduler.shutdown();
					return;
				} else if (words[0].equals("wait")) {
					resume = scheduler.currentTick() + Long.parseLong(words[1]);
				} else if (!words[0].isEmpty()) {
					try {
						handle(line, words);
					} catch (RuntimeException e) {
						print("Error in console line '" + line + "': " + e);
					}
				}
			}
			long sleep = next - System.nanoTime();
			if (sleep > 0) {
				try {
					Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void loadPlugins() throws IOException {
		File dir = new File(folder, "plugins");
		dir.mkdirs();
		File[] jars = dir.listFiles((parent, name) -> name.endsWith(".jar"));
		// Jars are loaded and enabled one at a time in file-name order, and depend and softdepend
		// entries are ignored. A real Bukkit server orders plug-ins by those entries and loads all
		// of them before enabling any.
		Arrays.sort(jars);
		for (File jar : jars) {
			try (JarFile file = new JarFile(jar)) {
				PluginDescriptionFile description = new PluginDescriptionFile(
						new Yaml().load(file.getInputStream(file.getEntry("plugin.yml"))));
				ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
				JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
				plugin.init(this, jar, new File(dir, description.getName()), description);
				plugins.add(plugin);
				print("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
				plugin.setEnabled(true);
				// onEnable follows construction directly and onLoad is never called, whereas
				// Bukkit calls onLoad on each plug-in before enabling it.
				plugin.onEnable();
			} catch (ReflectiveOperationException | RuntimeException e) {
				print("Could not load " + jar + ": " + e);
				e.printStackTrace();
			}
		}
	}

	private void handle(String line, String[] words) {
		switch (words[0]) {
		case "join":
			Player joining = new Player(this, words[1], world(words.length > 2 ? words[2] : "world"));
			pluginManager.callEvent(new PlayerLoginEvent(joining));
			synchronized (players) {
				players.put(joining.getName(), joining);
			}
			print(joining.getName() + " joined the game");
			pluginManager.callEvent(new PlayerJoinEvent(joining));
			break;
		case "quit":
			Player quitting = player(words[1]);
			pluginManager.callEvent(new PlayerQuitEvent(quitting));
			synchronized (players) {
				players.remove(quitting.getName());
			}
			print(quitting.getName() + " left the game");
			break;
		case "op":
			player(words[1]).setOp(true);
			break;
		case "perm":
			player(words[1]).addPermission(words[2]);
			break;
		case "click":
			click(player(words[1]), Integer.parseInt(words[2]) - 1);
			break;
		case "chat":
			chat(player(words[1]), words.length > 2 ? words[2] : "");
			break;
		case "world":
			Player moving = player(words[1]);
			moving.setWorld(world(words[2]));
			pluginManager.callEvent(new PlayerChangedWorldEvent(moving));
			break;
		case "use":
			pluginManager.callEvent(new PlayerInteractEvent(player(words[1])));
			break;
		case "place":
			Player placing = player(words[1]);
			inHand(placing, "place", new BlockPlaceEvent(placing));
			break;
		case "drop":
			Player dropping = player(words[1]);
			inHand(dropping, "drop", new PlayerDropItemEvent(dropping, new Item(dropping.getItemInHand())));
			break;
		case "ride":
			pluginManager.callEvent(new PlayerInteractEntityEvent(player(words[1]), player(words[2])));
			break;
		case "show":
			print(player(words[1]).show());
			break;
		default:
			if (words.length > 1 && words[1].startsWith("/")) {
				player(words[0]).performCommand(line.trim().substring(words[0].length()).trim().substring(1));
			} else {
				print("Unknown console line: " + line);
			}
		}
	}

	/** Places or drops the item in hand; it leaves the hand unless a plug-in cancels. */
	private void inHand(Player player, String action, Event event) {
		ItemStack hand = player.getItemInHand();
		if (hand == null) {
			print(player.getName() + " has nothing in hand");
			return;
		}
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			print(player.getName() + " could not " + action + " " + hand);
		} else {
			player.getInventory().setItem(0, null);
			print(player.getName() + " did " + action + " " + hand);
		}
	}

	private void click(Player player, int slot) {
		Inventory inventory = player.getOpenInventory();
		if (inventory == null) {
			print(player.getName() + " has no inventory open");
			return;
		}
		InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
		pluginManager.callEvent(event);
		if (!event.isCancelled() && event.getCurrentItem() != null) {
			print(player.getName() + " took " + event.getCurrentItem());
			inventory.setItem(slot, null);
		}
	}

	private void chat(Player player, String text) {
		Set<Player> recipients = new LinkedHashSet<>(getOnlinePlayers());
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, recipients);
		// The chat event runs on the console thread, while Bukkit fires AsyncPlayerChatEvent for
		// player chat off the main thread. Delivery also uses a fixed format and the original
		// text, ignoring any format or message a listener sets.
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			for (Player recipient : recipients) {
				recipient.sendMessage("<" + player.getName() + "> " + text);
			}
		}
	}

	/** Runs a player's command, resolved by name or alias from the plug-ins' plugin.yml. */
	public boolean dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for (JavaPlugin plugin : plugins) {
			Map<String, Map<String, Object>> commands = plugin.getDescription().getCommands();
			if (commands == null || !plugin.isEnabled()) {
				continue;
			}
			for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
				Map<String, Object> info = command.getValue() == null ? Collections.emptyMap() : command.getValue();
				Object aliases = info.get("aliases");
				List<?> names = aliases instanceof List ? (List<?>) aliases : Collections.singletonList(aliases);
				if (command.getKey().equalsIgnoreCase(words[0]) || names.contains(words[0].toLowerCase())) {
					String[] args = Arrays.copyOfRange(words, 1, words.length);
					// No permission entry of the command is checked before onCommand, unlike
					// Bukkit, which refuses a sender who lacks a declared command permission.
					if (!plugin.onCommand(sender, new Command(command.getKey()), words[0], args)) {
						Object usage = info.get("usage");
						sender.sendMessage(usage == null ? "/" + words[0] : usage.toString().replace("<command>", words[0]));
					}
					return true;
				}
			}
		}
		sender.sendMessage("Unknown command.");
		return false;
	}

	private Player player(String name) {
		synchronized (players) {
			Player player = players.get(name);
			if (player == null) {
				throw new IllegalArgumentException("no player named " + name + " is online");
			}
			return player;
		}
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public void print(String text) {
		out.println(text);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Collection<Player> getOnlinePlayers() {
		synchronized (players) {
			return new ArrayList<>(players.values());
		}
	}
}
