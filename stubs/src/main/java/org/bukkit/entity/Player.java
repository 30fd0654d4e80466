// Stand-in for the Bukkit server API (not the real server): only what the plug-in calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private World world;
	private boolean op;
	private final Set<String> permissions = new HashSet<>();
	private boolean allowFlight;
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private final Set<Player> hidden = new LinkedHashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;
	private Player passenger;

	public Player(Server server, String name, World world) {
		this.server = server;
		this.name = name;
		this.world = world;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		// An op passes every check here; Bukkit withholds from ops any node whose default is
		// false.
		return op || permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		@SuppressWarnings("deprecation")
		public void sendMessage(BaseComponent component) {
			String hover = component.getHoverEvent() == null ? ""
					: " (hover: " + TextComponent.toLegacyText(component.getHoverEvent().getValue()).replace("\n", "\\n") + ")";
			server.print("[" + name + "] " + component.toLegacyText() + hover);
		}
	}

	public boolean performCommand(String command) {
		return server.dispatch(this, command);
	}

	/** The item in the first hotbar slot, or null. */
	public ItemStack getItemInHand() {
		return inventory.getItem(0);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void setAllowFlight(boolean flight) {
		allowFlight = flight;
	}

	public void hidePlayer(Player player) {
		if (player != this) {
			hidden.add(player);
		}
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	public boolean addPotionEffect(PotionEffect effect) {
		// This always replaces an effect of the same type and returns true; Bukkit returns false
		// and keeps the old effect unless forced.
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public boolean setPassenger(Player player) {
		passenger = player;
		return true;
	}

	/** Nothing on the stand-in server sets metadata. */
	public boolean hasMetadata(String key) {
		return false;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	public Inventory getOpenInventory() {
		// Null when no menu is open; Bukkit returns an InventoryView, which is never null.
		return openInventory;
	}

	public void closeInventory() {
		openInventory = null;
	}

	/** One line for the console's show: world, flight, effects, hidden players, hand, passenger, open menu. */
	public String show() {
		List<String> unseen = new ArrayList<>();
		for (Player player : hidden) {
			unseen.add(player.getName());
		}
		StringBuilder line = new StringBuilder(name + " | world " + world.getName() + " | may fly " + allowFlight
				+ " | effects " + effects.values() + " | cannot see " + unseen + " | hand " + getItemInHand()
				+ " | passenger " + (passenger == null ? "none" : passenger.getName()));
		if (openInventory == null) {
			return line + " | menu none";
		}
		line.append(" | menu \"" + openInventory.getName() + "\" of " + openInventory.getSize());
		for (int slot = 0; slot < openInventory.getSize(); slot++) {
			if (openInventory.getItem(slot) != null) {
				line.append(" | slot " + (slot + 1) + ": " + openInventory.getItem(slot));
			}
		}
		return line.toString();
	}
}
