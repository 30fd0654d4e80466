/*
 * Applies each player's stored options (fly, speed, jump, chat, visibility and montura riding)
 * through Bukkit events, and handles the configured hotbar item and options menu. With MySQL in
 * use, login inserts a default row when none exists. Join loads the options through the
 * EPICOptionsAPI check calls and applies them a second later. A world change strips their effects
 * in Blocked-Worlds and reapplies them elsewhere, and quit drops the cached entries. The static
 * lists visibilidad and chat are shared state read by onJoin and onChat, and menu clicks flip a
 * value through UTILIDADES.actualizar and apply its effect at once.
 */
package me.zalvetra.Options;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Option values come back from EPICOptionsAPI as the strings "true" and "false", so every check
 * here is an equals on those exact strings.
 */
public class EVENTOS implements Listener
{
    /**
     * The handlers below only receive events once this constructor has registered the listener
     * with the plugin manager.
     */
    public EVENTOS(Main pl)
    {
        pl.getServer().getPluginManager().registerEvents(this, pl);
    }
    
    /**
     * Players whose visibility option is off and who have hidden every other player from
     * themselves. onJoin walks this list to hide each new arrival from these players. Entries
     * leave on quit, on entering a blocked world and when the option is switched back on.
     */
    public static List<Player> visibilidad = new ArrayList<Player>();
    /**
     * Players who turned chat off. onChat removes every member of this list from the recipients of
     * each message. It is synchronized, because onChat reads it on the async chat thread.
     */
    public static List<Player> chat = Collections.synchronizedList(new ArrayList<Player>());
    
    /**
     * Outside blocked worlds, cancels placing the hotbar item. The item is matched by display name
     * against the configured name with each & turned into §, so a config name "&aOptions" matches
     * an item named "§aOptions". Items without meta or a display name never match.
     */
    @EventHandler
    public void onPlaceBlock(BlockPlaceEvent e)
    {
        Player player = e.getPlayer();
        String mundo = player.getWorld().getName();
        ItemStack item = player.getItemInHand();
        String name = Main.getInstance().ConfigFile().getString("Hotbar-Item.name").replace("&", "§");
        List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
        if (!blockedWorlds.contains(mundo))
        {
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) 
            {
                if (item.getItemMeta().getDisplayName().equals(name)) 
                {
                    e.setCancelled(true);
                }
            }
        }
    }
    
    /**
     * Entering a blocked world strips the options' effects without changing any stored value.
     * Entering any other world reapplies every stored option and gives the hotbar item again.
     */
    @EventHandler
    public void onWORLDChange(PlayerChangedWorldEvent e)
    {
    	Player player = e.getPlayer();
    	List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
    	
    	if (blockedWorlds.contains(player.getWorld().getName()))
    	{
    		if (visibilidad.contains(player))
            {
                visibilidad.remove(player);
                for (Player all : Bukkit.getOnlinePlayers())
                {
                    player.showPlayer(all);
                }
            }
    		// The stored fly value stays "true", so moving on to an unblocked world turns flight
    		// back on in the branch below.
    		if (EPICOptionsAPI.getFly(player).equals("true"))
            {
                player.setAllowFlight(false);
            }
    		// Every active effect is removed here, not only the speed and jump effects this class
    		// gives.
    		for (PotionEffect ef : player.getActivePotionEffects())
            {
                player.removePotionEffect(ef.getType());
            }
    		if (chat.contains(player))
            {
                chat.remove(player);
            }
    		// Returning here keeps the reapply steps below from running in a blocked world.
    		return;
    	}
    	
    	if (EPICOptionsAPI.getFly(player).equals("true"))
        {
            player.setAllowFlight(true);
        }
        if (EPICOptionsAPI.getSpeed(player).equals("true"))
        {
            // Duration 1000000 ticks with amplifier 2, which is level III; onJoin and onClick use
            // the same values.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000000, 2));
        }
        if (EPICOptionsAPI.getJump(player).equals("true"))
        {
            player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1000000, 2));
        }
        if (EPICOptionsAPI.getChat(player).equals("false"))
        {
        	// The contains check keeps the player from being listed twice when join and a world
        	// change both add them.
        	if (!chat.contains(player))
            {
                chat.add(player);
            }
        }
        if (EPICOptionsAPI.getVisibility(player).equals("false"))
        {
            for (Player all : Bukkit.getOnlinePlayers())
            {
                player.hidePlayer(all);
            }
            if (!visibilidad.contains(player))
            {
                visibilidad.add(player);
            }
        }
        
        if (Main.getInstance().ConfigFile().getBoolean("Hotbar-Item.enabled"))
        {
	        // The item is built from a numeric id, with the sub id cast to a short as its data
	        // value. The config slot is 1-based, so a slot of 1 writes inventory index 0.
	        ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("Hotbar-Item.id"), 1, (short) Main.getInstance().ConfigFile().getInt("Hotbar-Item.sub_id"));
	        ItemMeta meta = item.getItemMeta();
	        meta.setDisplayName(Main.getInstance().ConfigFile().getString("Hotbar-Item.name").replace("&", "§"));
	        List<String> lore = new ArrayList<String>();
	        for (final String s : Main.getInstance().ConfigFile().getStringList("Hotbar-Item.lore"))
	        {
	        	// Lore lines go through translateAlternateColorCodes, which converts & only before
	        	// a valid color or format code, while the name above uses a plain replace of every
	        	// &.
	        	lore.add(ChatColor.translateAlternateColorCodes('&', s));
	        }
	        meta.setLore(lore);
	        item.setItemMeta(meta);
	        player.getInventory().setItem(Main.getInstance().ConfigFile().getInt("Hotbar-Item.slot")-1, item);
        }
    }
    
    /**
     * Outside blocked worlds, keeps the hotbar item from being dropped, using the same
     * display-name match as onPlaceBlock. Inside a blocked world the drop goes through.
     */
    @EventHandler
    public void onDrop(PlayerDropItemEvent e)
    {
        Player player = e.getPlayer();
        String mundo = player.getWorld().getName();
        String name = Main.getInstance().ConfigFile().getString("Hotbar-Item.name").replace("&", "§");
        ItemStack item = e.getItemDrop().getItemStack();
        List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
        if (!blockedWorlds.contains(mundo))
        {
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName())
            {
                if (item.getItemMeta().getDisplayName().equals(name))
                {
                    e.setCancelled(true);
                }
            }
        }
    }
    
    @EventHandler
    public void onQuit(PlayerQuitEvent e)
    {
        Player player = e.getPlayer();
        // This clears the API's per-player entries so the next join loads them again through the
        // check* calls, and drops the player from the chat and visibility lists.
        EPICOptionsAPI.chat.remove(player);
        EPICOptionsAPI.fly.remove(player);
        EPICOptionsAPI.jump.remove(player);
        EPICOptionsAPI.montura.remove(player);
        EPICOptionsAPI.speed.remove(player);
        EPICOptionsAPI.vis.remove(player);
        chat.remove(player);
        visibilidad.remove(player);
    }
    
    /**
     * Any interaction while holding the hotbar item runs the menu command as the player. This
     * happens in every world and for every action type, left clicks and clicks on air included.
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent e)
    {
        Player player = e.getPlayer();
        if (player.getItemInHand() != null)
        {
            if (player.getItemInHand().hasItemMeta() && player.getItemInHand().getItemMeta().hasDisplayName())
            {
                String name = Main.getInstance().ConfigFile().getString("Hotbar-Item.name").replace("&", "§");
                if (player.getItemInHand().getItemMeta().getDisplayName().equals(name))
                {
                    player.performCommand("epico gui");
                }
            }
        }
    }
    
    /**
     * Outside blocked worlds, right-clicking another player makes the clicker ride them if the
     * clicked player's montura value is "true". Otherwise the clicker gets the disabled message,
     * with %player% replaced by the clicked player's name, and the interaction is cancelled.
     * Entities with "NPC" metadata are neither mounted nor cancelled.
     */
    @EventHandler
    public void onMontura(PlayerInteractEntityEvent e)
    {
    	if (e.getRightClicked() instanceof Player)
    	{
    		Player player = e.getPlayer();
    		Player interactuado = (Player) e.getRightClicked();
    		List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
            if (!blockedWorlds.contains(player.getWorld().getName()))
            {
            	if (!interactuado.hasMetadata("NPC"))
    			{
            		if (EPICOptionsAPI.getMontura(interactuado).equals("true"))
    				{
		    			interactuado.setPassenger(player);
    				}
    				else
    				{
    					player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Montura_Player_Disabled").replace("&", "§").replace("%player%", interactuado.getName()));
    					e.setCancelled(true);
    				}
    			}
            }
    	}
    }
    
    /**
     * Runs on the async chat thread. Only the sender's world is checked. A message sent from a
     * blocked world reaches everyone, including players in the chat list, while a message from
     * elsewhere is withheld from every online player in the list.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e)
    {
    	Player player = e.getPlayer();
    	List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
        if (!blockedWorlds.contains(player.getWorld().getName()))
        {
	        // Players who turned chat off don't receive messages
	        for (final Player pl : Bukkit.getOnlinePlayers())
	        {
	            if (chat.contains(pl))
	            {
	                // A sender who is in the chat list is removed as well and does not see their
	                // own message.
	                e.getRecipients().remove(pl);
	            }
	        }
        }
    }
    
    @EventHandler
    public void onPreJoin(PlayerLoginEvent e)
    {
        final Player player = e.getPlayer();
        // This only runs with MySQL in use. The existence check and the insert both run during
        // login, so the row is there before onJoin reads it.
        if (Main.getInstance().MysqlEnabled())
        {
            // Only a player without a row gets the default insert, so this handler leaves existing
            // rows untouched.
            if (!MYSQL.MYSQLContainsPlayer(player))
            {
                try
                {
                    // The seven values fill the table's columns in order: the player name, then
                    // six option strings "false", "true", "false", "false", "true", "true". Which
                    // option each column holds depends on the table's layout.
                    PreparedStatement mysql = Main.connection.prepareStatement("INSERT INTO `EpicOptions` values(?,?,?,?,?,?,?);");
                    mysql.setString(1, player.getName());
                    mysql.setString(2, "false");
                    mysql.setString(3, "true");
                    mysql.setString(4, "false");
                    mysql.setString(5, "false");
                    mysql.setString(6, "true");
                    mysql.setString(7, "true");
                    mysql.execute();
                    mysql.close();
                } 
                catch (Exception e1)
                {
                    // The exception is only printed and the login is not disallowed, so a failed
                    // insert still lets the player in.
                    e1.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Removes every potion effect first, so only effects from the stored options remain, then
     * loads the options and applies them in a task 20 ticks later. Meanwhile it hides the newcomer
     * from players in visibilidad, may report an update, and gives the hotbar item unless the join
     * lands in a blocked world.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        final Player player = e.getPlayer();
        for (PotionEffect ef : player.getActivePotionEffects())
        {
            player.removePotionEffect(ef.getType());
        }
        // Any entry from before is dropped here ahead of the options being reloaded.
        visibilidad.remove(player);
        
        // These reload the entries onQuit removed, ahead of the get calls in the delayed task.
        EPICOptionsAPI.checkChat(player);
        EPICOptionsAPI.checkFly(player);
        EPICOptionsAPI.checkJump(player);
        EPICOptionsAPI.checkSpeed(player);
        EPICOptionsAPI.checkVisibility(player);
        EPICOptionsAPI.checkMontura(player);

        // The delayed task does not check Blocked-Worlds, so a player who joins inside a blocked
        // world still gets the stored options applied.
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                // Flight is only turned on here; a "false" value leaves whatever flight permission
                // the player already has.
                if (EPICOptionsAPI.getFly(player).equals("true"))
                {
                    player.setAllowFlight(true);
                }
                if (EPICOptionsAPI.getChat(player).equals("false"))
                {
                	if (!chat.contains(player))
                	{
                		chat.add(player);
                	}
                }
                if (EPICOptionsAPI.getSpeed(player).equals("true"))
                {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000000, 2));
                }
                if (EPICOptionsAPI.getJump(player).equals("true"))
                {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1000000, 2));
                }
                if (EPICOptionsAPI.getVisibility(player).equals("false"))
                {
                    for (Player all : Bukkit.getOnlinePlayers())
                    {
                        player.hidePlayer(all);
                    }
                    // Visibility is added to the list here, once, as a world change may have added it.
                    if (!visibilidad.contains(player))
                    {
                        visibilidad.add(player);
                    }
                }
            }
        }.runTaskLater(Main.getInstance(), 20L);
        
        // Players already in visibilidad hide the newcomer now, because their own hide loop ran
        // before this player was online.
        for (Player ocultando : visibilidad)
        {
            ocultando.hidePlayer(player);
        }
        
        // Only this one exact, case-sensitive name gets the two messages with the plugin version.
        if (player.getName().equals("DevPlayer"))
        {
        	player.sendMessage("§d§lEpicOptions> §6Este servidor esta usando tu plugin de EpicOptions.");
        	player.sendMessage("§d§lEpicOptions> §6En la version: §e"+Main.getInstance().getDescription().getVersion());
        }
        
        // Checkear update
        SpigotUpdater updater = new SpigotUpdater(Main.getInstance(), 57852);
        // The update check runs on each join, and a failure is only printed so the rest of the
        // join goes on.
        try 
        {
            if (updater.checkForUpdates())
            {
            	player.sendMessage("");
                player.sendMessage(Main.getInstance().Prefix()+"§e§lNew Update Found - Download it here");
                player.sendMessage("§b§lLink: §a§nhttps://www.spigotmc.org/resources/epic-options-mysql-file-6-editable-options-by-the-player.57852/");
            }
        } 
        catch (Exception e1) 
        {
            e1.printStackTrace();
        }
        
        List<String> blockedWorlds = Main.getInstance().ConfigFile().getStringList("Blocked-Worlds");
        // The world is checked only for the hotbar item; the option effects above are applied
        // regardless.
        if (!blockedWorlds.contains(player.getWorld().getName()))
        {
	        if (Main.getInstance().ConfigFile().getBoolean("Hotbar-Item.enabled"))
	        {
		        // Same item build as in onWORLDChange, including the 1-based slot, so config slot
		        // 9 writes index 8.
		        ItemStack item = new ItemStack(Main.getInstance().ConfigFile().getInt("Hotbar-Item.id"), 1, (short) Main.getInstance().ConfigFile().getInt("Hotbar-Item.sub_id"));
		        ItemMeta meta = item.getItemMeta();
		        meta.setDisplayName(Main.getInstance().ConfigFile().getString("Hotbar-Item.name").replace("&", "§"));
		        List<String> lore = new ArrayList<String>();
		        for (final String s : Main.getInstance().ConfigFile().getStringList("Hotbar-Item.lore"))
		        {
		        	lore.add(ChatColor.translateAlternateColorCodes('&', s));
		        }
		        meta.setLore(lore);
		        item.setItemMeta(meta);
		        player.getInventory().setItem(Main.getInstance().ConfigFile().getInt("Hotbar-Item.slot")-1, item);
	        }
        }
    }
    
    /**
     * Handles clicks in the menu whose title equals INVENTORY.NAME after & becomes §. Each of the
     * six option items is matched by its configured display name. Without that option's permission
     * or epicoptions.option.*, the menu closes with a no-permission message. Otherwise the stored
     * value flips through UTILIDADES.actualizar, the effect is applied at once, and the menu
     * closes.
     */
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onClick(InventoryClickEvent e)
    {
        Player player = (Player)e.getWhoClicked();
        // Clicks outside any inventory window have no clicked inventory and are ignored.
        if (e.getClickedInventory() == null)
        {
            return;
        }
        // getInventory is the view's top inventory, so clicks in the player's own inventory while
        // the menu is open are also checked and cancelled.
        if (e.getInventory().getName().equals(Main.getInstance().ConfigFile().getString("INVENTORY.NAME").replace("&", "§")))
        {
            if (e.getCurrentItem() != null)
            {
                // The six checks are separate ifs rather than else-ifs, so an item whose name
                // matched two configured names would toggle both options.
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.FLY.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.fly") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Fly_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                        if (EPICOptionsAPI.getFly(player).equals("true"))
                        {
                            // The stored value is written first, and flight follows the new value
                            // at once; join and world changes later read the stored value to
                            // restore it.
                            UTILIDADES.actualizar(player, "Fly", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Fly_Disabled").replace("&", "§"));
                            player.setAllowFlight(false);
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Fly", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Fly_Enabled").replace("&", "§"));
                            player.setAllowFlight(true);
                        }
                        player.closeInventory();
                    }
                }
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.SPEED.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.speed") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Speed_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                        if (EPICOptionsAPI.getSpeed(player).equals("true"))
                        {
                            UTILIDADES.actualizar(player, "Speed", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Speed_Disabled").replace("&", "§"));
                            // Turning speed off removes any speed effect, including one that did
                            // not come from this option.
                            player.removePotionEffect(PotionEffectType.SPEED);
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Speed", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Speed_Enabled").replace("&", "§"));
                            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000000, 2));
                        }
                        player.closeInventory();
                    }
                }
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.JUMP.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.jump") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Jump_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                        if (EPICOptionsAPI.getJump(player).equals("true"))
                        {
                            UTILIDADES.actualizar(player, "Jump", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Jump_Disabled").replace("&", "§"));
                            player.removePotionEffect(PotionEffectType.JUMP);
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Jump", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Jump_Enabled").replace("&", "§"));
                            player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, 1000000, 2));
                        }
                        player.closeInventory();
                    }
                }
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.MONTURA.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.montura") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Montura_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                    	// Montura only changes the stored value; onMontura reads it whenever
                    	// someone right-clicks this player.
                    	if (EPICOptionsAPI.getMontura(player).equals("true"))
                        {
                            UTILIDADES.actualizar(player, "Montura", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Montura_Disabled").replace("&", "§"));
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Montura", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Montura_Enabled").replace("&", "§"));
                        }
                        player.closeInventory();
                    }
                }
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.CHAT.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.chat") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Chat_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                    	if (EPICOptionsAPI.getChat(player).equals("true"))
                        {
                            UTILIDADES.actualizar(player, "Chat", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Chat_Disabled").replace("&", "§"));
                            // The player joins the chat list at once, so onChat withholds the next
                            // message from them without waiting for a rejoin.
                            if (!chat.contains(player))
                            {
                                chat.add(player);
                            }
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Chat", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Chat_Enabled").replace("&", "§"));
                            chat.remove(player);
                        }
                        player.closeInventory();
                    }
                }
                if (e.getCurrentItem().hasItemMeta() && e.getCurrentItem().getItemMeta().hasDisplayName() && e.getCurrentItem().getItemMeta().getDisplayName().equals(Main.getInstance().ConfigFile().getString("ITEMS.VISIBILITY.NAME").replace("&", "§")))
                {
                    if (!player.hasPermission("epicoptions.option.visibility") && !player.hasPermission("epicoptions.option.*"))
                    {
                        player.closeInventory();
                        player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Visibility_NoPermission").replace("&", "§"));
                    }
                    else
                    {
                        if (EPICOptionsAPI.getVisibility(player).equals("true"))
                        {
                            UTILIDADES.actualizar(player, "Visibility", "false");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Visibility_Disabled").replace("&", "§"));
                            
                            // Only players online now are hidden; anyone who joins later is hidden
                            // through the visibilidad loop in onJoin.
                            for (Player all : Bukkit.getOnlinePlayers())
                            {
                                player.hidePlayer(all);
                            }
                            if (!visibilidad.contains(player))
                            {
                                visibilidad.add(player);
                            }
                        }
                        else
                        {
                            UTILIDADES.actualizar(player, "Visibility", "true");
                            player.sendMessage(Main.getInstance().Prefix()+Main.getInstance().ConfigFile().getString("MESSAGES.Visibility_Enabled").replace("&", "§"));
                            for (Player all : Bukkit.getOnlinePlayers())
                            {
                                // Showing every online player undoes the hide loop, and leaving
                                // visibilidad stops later joiners from being hidden.
                                player.showPlayer(all);
                            }
                            visibilidad.remove(player);
                        }
                        player.closeInventory();
                    }
                }
                // The click is cancelled whether or not an option matched, so no item in this view
                // can be moved while the menu is open.
                e.setCancelled(true);
            }
        }
    }
    
}
