/*
 * Opens the plugin's MySQL connection from settings passed in by Main and stores it in the shared
 * static Main.connection. Once connected it creates the EpicOptions table, and MYSQLContainsPlayer
 * looks up rows by player name over that same connection.
 */
package me.zalvetra.Options;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MYSQL {

	private String ip, port, username, database, password;

	public MYSQL(String ip, String port, String username, String database, String password) {
		this.ip = ip;
		this.port = port;
		this.username = username;
		this.database = database;
		this.password = password;
	}
	
	/**
	 * Returns at once, because the connection is made later on an async task. Main.connection
	 * stays null until that task finishes, and createTable runs only after a successful connect.
	 */
	public synchronized void Connect() {
		Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {
			
			@Override
			public void run() {
				try {
					Main.connection = DriverManager.getConnection("jdbc:mysql://" + ip + ":" + port + "/" + database, username, password);
					Bukkit.getConsoleSender().sendMessage(Main.getInstance().Prefix() + " §aConnected with MYSQL Database");
					createTable();
					
				} catch (SQLException e) {
					e.printStackTrace();
					Bukkit.getConsoleSender().sendMessage(Main.getInstance().Prefix() + " §cError to connect with MYSQL Database. Please read the log.");
				}
			}
		});
	}
	
	
	/**
	 * Returns true when at least one row has exactly this player name. Any exception is printed
	 * and reported as false.
	 */
	public static synchronized boolean MYSQLContainsPlayer(Player p) {

		try {
			PreparedStatement mysql = Main.connection.prepareStatement("SELECT * FROM `EpicOptions` WHERE Player=?;");
			mysql.setString(1, p.getName());
			ResultSet set = mysql.executeQuery();
			boolean contains = set.next();
			mysql.close();
			return contains;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public void createTable() {
		try {
			Statement statement = Main.connection.createStatement();
			// IF NOT EXISTS leaves an existing table and its rows untouched. Every column is
			// varchar(16), which fits the 16-character player name limit.
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS `EpicOptions` (Player varchar(16), Fly varchar(16), Visibility varchar(16), Speed varchar(16), Jump varchar(16), ReceiveChat varchar(16), Montura varchar(16))");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

}
