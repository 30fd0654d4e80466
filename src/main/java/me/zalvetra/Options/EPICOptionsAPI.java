/*
 * Caches one on/off string per player for fly, speed, jump, chat reception, visibility and
 * "montura", and answers reads from that cache. A caller first runs a check method for a player to
 * fill that option's map, then reads it through the matching get method, which never touches
 * storage. The source depends on Main.getInstance().MysqlEnabled(): either the EpicOptions table,
 * keyed by player name, or the plugin data file under paths like "<name>.FLY". In MySQL mode the
 * load finishes later on a scheduler thread, so a get made right after its check finds no entry
 * and answers "false".
 */
package me.zalvetra.Options;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * This class keeps one map per option, keyed by the Player object. Each checkX method loads a
 * value from MySQL or the data file, and each getX method turns it into "true" or "false". The maps
 * are synchronized, because in MySQL mode the checks fill them from async tasks.
 */
public class EPICOptionsAPI {
	/**
	 * Each value is the raw stored string, so it can be something other than "true" or "false";
	 * the get methods reduce it to one of those two.
	 */
	public static Map<Player, String> fly = Collections.synchronizedMap(new HashMap<Player, String>());
	public static Map<Player, String> speed = Collections.synchronizedMap(new HashMap<Player, String>());
	public static Map<Player, String> jump = Collections.synchronizedMap(new HashMap<Player, String>());
	public static Map<Player, String> chat = Collections.synchronizedMap(new HashMap<Player, String>());
	public static Map<Player, String> vis = Collections.synchronizedMap(new HashMap<Player, String>());
	public static Map<Player, String> montura = Collections.synchronizedMap(new HashMap<Player, String>());
	
	/**
	 * Stores the fly value for this player. In MySQL mode it returns at once and a scheduler
	 * thread runs the query.
	 */
	public static void checkFly(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								// A player without a row gets "false" without the Fly column being
								// queried.
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT Fly FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									// The result of next() is not checked, so with no row the
									// getString call throws and the catch below stores "false".
									res.next();
									EPICOptionsAPI.fly.put(player,
											res.getString("Fly"));
									mysql.close();
								} else {
									EPICOptionsAPI.fly.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any exception, SQL or otherwise, still leaves a definite "false"
								// entry for getFly to read.
								EPICOptionsAPI.fly.put(player, "false");
							}
						}
					});
		} else {
			// File mode runs on the caller's thread, so the entry exists when this method returns.
			// A missing "<name>.FLY" path stores "false".
			if (Main.getInstance().getData().getString(player.getName() + ".FLY") != null) {
				EPICOptionsAPI.fly.put(player, Main.getInstance().getData()
						.getString(player.getName() + ".FLY"));
			} else {
				EPICOptionsAPI.fly.put(player, "false");
			}
		}
	}

	/**
	 * Reads only the cache, so a player whose check has not run or has not finished yields
	 * "false".
	 */
	public static String getFly(Player player) {
		if (EPICOptionsAPI.fly.containsKey(player)) {
			String value = fly.get(player);
			// The comparison is exact and case-sensitive, so a stored "TRUE" or "yes" comes back
			// as "false".
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * Follows the same flow as checkFly, using the Montura column and the "<name>.MONTURA" path.
	 */
	public static void checkMontura(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT Montura FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									res.next();
									EPICOptionsAPI.montura.put(player,
											res.getString("Montura"));
									mysql.close();
								} else {
									EPICOptionsAPI.montura.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								EPICOptionsAPI.montura.put(player, "false");
							}
						}
					});
		} else {
			if (Main.getInstance().getData().getString(player.getName() + ".MONTURA") != null) {
				EPICOptionsAPI.montura.put(player, Main.getInstance().getData()
						.getString(player.getName() + ".MONTURA"));
			} else {
				// Unlike fly, speed and jump, a missing file entry stores "true" here, so the
				// option reads as on. In MySQL mode a missing row still stores "false".
				EPICOptionsAPI.montura.put(player, "true");
			}
		}
	}

	/**
	 * As in getFly, only an exact "true" in the montura map gives "true".
	 */
	public static String getMontura(Player player) {
		if (EPICOptionsAPI.montura.containsKey(player)) {
			String value = montura.get(player);
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * Loads speed through the Speed column or "<name>.SPEED", defaulting to "false" in both modes.
	 */
	public static void checkSpeed(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT Speed FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									res.next();
									EPICOptionsAPI.speed.put(player,
											res.getString("Speed"));
									mysql.close();
								} else {
									EPICOptionsAPI.speed.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								EPICOptionsAPI.speed.put(player, "false");
							}
						}
					});
		} else {
			if (Main.getInstance().getData().getString(player.getName() + ".SPEED") != null) {
				EPICOptionsAPI.speed.put(player, Main.getInstance().getData()
						.getString(player.getName() + ".SPEED"));
			} else {
				EPICOptionsAPI.speed.put(player, "false");
			}
		}
	}

	/**
	 * Until checkSpeed has stored an exact "true" for this player, the answer is "false".
	 */
	public static String getSpeed(Player player) {
		if (EPICOptionsAPI.speed.containsKey(player)) {
			String value = speed.get(player);
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * Loads jump through the Jump column or "<name>.JUMP". Every missing or failed lookup stores
	 * "false".
	 */
	public static void checkJump(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT Jump FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									res.next();
									EPICOptionsAPI.jump.put(player,
											res.getString("Jump"));
									mysql.close();
								} else {
									EPICOptionsAPI.jump.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								EPICOptionsAPI.jump.put(player, "false");
							}
						}
					});
		} else {
			if (Main.getInstance().getData().getString(player.getName() + ".JUMP") != null) {
				EPICOptionsAPI.jump.put(player, Main.getInstance().getData()
						.getString(player.getName() + ".JUMP"));
			} else {
				EPICOptionsAPI.jump.put(player, "false");
			}
		}
	}

	public static String getJump(Player player) {
		if (EPICOptionsAPI.jump.containsKey(player)) {
			String value = jump.get(player);
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * The storage names differ from the map name: chat is filled from the ReceiveChat column or
	 * the "<name>.RECEIVECHAT" path.
	 */
	public static void checkChat(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT ReceiveChat FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									res.next();
									EPICOptionsAPI.chat.put(player,
											res.getString("ReceiveChat"));
									mysql.close();
								} else {
									EPICOptionsAPI.chat.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								EPICOptionsAPI.chat.put(player, "false");
							}
						}
					});
		} else {
			if (Main.getInstance().getData()
					.getString(player.getName() + ".RECEIVECHAT") != null) {
				EPICOptionsAPI.chat
						.put(player,
								Main.getInstance()
										.getData()
										.getString(
												player.getName()
														+ ".RECEIVECHAT"));
			} else {
				// In file mode, chat defaults to "true" when the player has no entry.
				EPICOptionsAPI.chat.put(player, "true");
			}
		}
	}

	/**
	 * Until checkChat has stored an exact "true" for this player, the answer is "false".
	 */
	public static String getChat(Player player) {
		if (EPICOptionsAPI.chat.containsKey(player)) {
			String value = chat.get(player);
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
	
	/**
	 * Fills the map named vis from the Visibility column or the "<name>.VISIBILITY" path.
	 */
	public static void checkVisibility(final Player player) {
		if (Main.getInstance().MysqlEnabled()) {
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(),
					new Runnable() {
						public void run() {
							try {
								if (MYSQL.MYSQLContainsPlayer(player)) {
									PreparedStatement mysql = Main.connection
											.prepareStatement("SELECT Visibility FROM `EpicOptions` WHERE Player=?;");
									mysql.setString(1, player.getName());
									ResultSet res = mysql.executeQuery();
									res.next();
									EPICOptionsAPI.vis.put(player,
											res.getString("Visibility"));
									mysql.close();
								} else {
									EPICOptionsAPI.vis.put(player, "false");
								}
							} catch (Exception e) {
								e.printStackTrace();
								EPICOptionsAPI.vis.put(player, "false");
							}
						}
					});
		} else {
			if (Main.getInstance().getData()
					.getString(player.getName() + ".VISIBILITY") != null) {
				EPICOptionsAPI.vis
						.put(player,
								Main.getInstance()
										.getData()
										.getString(
												player.getName()
														+ ".VISIBILITY"));
			} else {
				// Visibility also defaults to "true" in file mode, while the MySQL branch above
				// defaults to "false".
				EPICOptionsAPI.vis.put(player, "true");
			}
		}
	}

	/**
	 * Reads the vis map. An absent entry, or any value other than "true", gives "false".
	 */
	public static String getVisibility(Player player) {
		if (EPICOptionsAPI.vis.containsKey(player)) {
			String value = vis.get(player);
			if (value.equals("true")) {
				return "true";
			}
		}
		return "false";
	}
}
