/*
 * Builds and opens a per-player options menu whose size, title and six option icons all come from
 * the plugin config. OpenInventory creates the inventory, asks one builder per option for its item
 * and puts each item at its configured slot before showing the menu. Each builder reads the
 * option's ID, SUB_ID, NAME and LORE and asks EPICOptionsAPI for the player's stored state. An
 * enabled option gets a hidden enchantment and the STATUS.ACTIVATED text; any other option gets
 * STATUS.DISABLED. The class keeps no state of its own and re-reads the config on every call, so a
 * reload shows up the next time the menu opens.
 */
package me.zalvetra.Options;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUI {

	/**
	 * The whole inventory is rebuilt on every call, so the icons reflect the states stored when
	 * the menu opens, not changes made while it stays open.
	 */
	public static void OpenInventory(final Player player) {
		// A null holder leaves the inventory without an owner. INVENTORY.SIZE must be a multiple
		// of 9, as Bukkit requires. Every '&' in INVENTORY.NAME becomes '§', so '&6Options' shows
		// as gold text.
		final Inventory inv = Bukkit.createInventory(null, Main.getInstance().ConfigFile().getInt("INVENTORY.SIZE"), Main.getInstance().ConfigFile().getString("INVENTORY.NAME").replace("&", "§"));

		// Config slots count from 1 and inventory indexes count from 0, hence the -1: SLOT 1 lands
		// at index 0 and SLOT 9 at index 8, so each SLOT must lie between 1 and INVENTORY.SIZE. If
		// two options share a slot, the later call in this order wins: fly, speed, jump,
		// visibility, chat, montura.
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.FLY.SLOT")-1, flyItemStack(player));	
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.SPEED.SLOT")-1, speedItemStack(player));	
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.JUMP.SLOT")-1, jumpItemStack(player));	
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.VISIBILITY.SLOT")-1, visibilidadItemStack(player));	
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.CHAT.SLOT")-1, chatItemStack(player));	
		inv.setItem(Main.getInstance().ConfigFile().getInt("ITEMS.MONTURA.SLOT")-1, monturaItemStack(player));	




		player.openInventory(inv);
	}

	/**
	 * Builds the fly icon. The other five builders follow the same steps with their own config
	 * section and EPICOptionsAPI getter, so a change to one of them usually belongs in all six.
	 */
	private static ItemStack flyItemStack(Player player) {
		// The material comes from the numeric ID, and SUB_ID is cast to short and passed as the
		// item's data value; each icon is a single item.
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.FLY.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.FLY.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		// The name turns every '&' into '§', even one not followed by a colour code. The lore
		// below uses translateAlternateColorCodes, which only converts an '&' that comes before a
		// valid code character.
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.FLY.NAME").replace("&", "§"));
		// A missing or empty LORE list gives the loops nothing to add, so the item gets an empty
		// lore.
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.FLY.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();

		// Only the exact string "true" counts as enabled; any other value, including "TRUE", takes
		// the disabled branch.
		if(EPICOptionsAPI.getFly(player).equals("true")) {
			// The enchantment is level 1 with the level restriction ignored. It only makes the
			// icon glow, and HIDE_ENCHANTS keeps its name out of the tooltip.
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			for(String s : lore) {
				// The status is filled in before the colour translation, so colour codes inside
				// the STATUS text are converted as well. For example, '&7Fly: %status%' with
				// STATUS.ACTIVATED '&aON' becomes '§7Fly: §aON'.
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));

			}
		}


		meta.setLore(coloredLore);

		// getItemMeta hands back a copy, so writing it back here is what gives the item its name,
		// lore and glow.
		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Follows the same steps as the fly icon, driven by ITEMS.SPEED and EPICOptionsAPI.getSpeed.
	 */
	private static ItemStack speedItemStack(Player player) {
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.SPEED.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.SPEED.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.SPEED.NAME").replace("&", "§"));
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.SPEED.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();

		if(EPICOptionsAPI.getSpeed(player).equals("true")) {
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		}


		meta.setLore(coloredLore);

		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Follows the same steps as the fly icon, driven by ITEMS.JUMP and EPICOptionsAPI.getJump.
	 */
	private static ItemStack jumpItemStack(Player player) {
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.JUMP.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.JUMP.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.JUMP.NAME").replace("&", "§"));
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.JUMP.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();
		if(EPICOptionsAPI.getJump(player).equals("true")) {
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));

			}
		}

		meta.setLore(coloredLore);

		item.setItemMeta(meta);
		return item;
	}

	/**
	 * Follows the same steps as the fly icon, driven by ITEMS.MONTURA and
	 * EPICOptionsAPI.getMontura.
	 */
	private static ItemStack monturaItemStack(Player player) {
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.MONTURA.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.MONTURA.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.MONTURA.NAME").replace("&", "§"));
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.MONTURA.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();
		if(EPICOptionsAPI.getMontura(player).equals("true")) {
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));

			}
		}

		meta.setLore(coloredLore);

		item.setItemMeta(meta);
		return item;
	}


	/**
	 * Follows the same steps as the fly icon, driven by ITEMS.CHAT and EPICOptionsAPI.getChat.
	 */
	private static ItemStack chatItemStack(Player player) {
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.CHAT.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.CHAT.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.CHAT.NAME").replace("&", "§"));
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.CHAT.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();
		if(EPICOptionsAPI.getChat(player).equals("true")) {
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));

			}
		}
		

		meta.setLore(coloredLore);

		item.setItemMeta(meta);
		return item;
	}


	/**
	 * Follows the same steps as the fly icon, driven by ITEMS.VISIBILITY and
	 * EPICOptionsAPI.getVisibility.
	 */
	private static ItemStack visibilidadItemStack(Player player) {
		ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("ITEMS.VISIBILITY.ID"), 1, (short) Main.getInstance().ConfigFile().getInt("ITEMS.VISIBILITY.SUB_ID"));
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Main.getInstance().ConfigFile().getString("ITEMS.VISIBILITY.NAME").replace("&", "§"));
		List<String> lore = Main.getInstance().ConfigFile().getStringList("ITEMS.VISIBILITY.LORE");
		ArrayList<String> coloredLore = new ArrayList<String>();
		if(EPICOptionsAPI.getVisibility(player).equals("true")) {
			meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.ACTIVATED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));
			}
		} else {
			for(String s : lore) {
				s = s.replace("%player%", player.getName()).replace("%status%", Main.getInstance().ConfigFile().getString("STATUS.DISABLED").replace("&", "§"));
				coloredLore.add(ChatColor.translateAlternateColorCodes('&', s));

			}
		}

		meta.setLore(coloredLore);

		item.setItemMeta(meta);
		return item;
	}
}
