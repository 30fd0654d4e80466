/*
 * Stores one player option and then re-applies it to the player. When MySQL is enabled, an
 * asynchronous task updates that player's row in the EpicOptions table. Otherwise, the value is
 * written under the player's name in data.yml on the calling thread, and the file is saved and
 * reloaded. Each branch matches tipo case-sensitively against a fixed name, and a tipo matching
 * none does nothing. After each write, the matching EPICOptionsAPI check method is called.
 */
package me.zalvetra.Options;

import java.io.File;
import java.sql.PreparedStatement;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UTILIDADES {
	/**
	 * Guarda la opcion indicada del jugador en MySQL o en data.yml y la vuelve a aplicar.
	 * @param player Jugador
	 * @param tipo Fly, Speed, Jump, Chat, Montura, Visibility
	 * @param variable Valor de la opcion
	 */
	public static void actualizar(final Player player, final String tipo, final String variable) {
		// Picks the storage backend on each call, so the same call behaves differently depending
		// on whether MySQL is enabled.
		if (Main.getInstance().MysqlEnabled()) {
			// The update and the following check call run on a scheduler worker thread, so this
			// method returns before the value is stored.
			Bukkit.getScheduler().runTaskAsynchronously(Main.getInstance(), new Runnable() {
				
				@Override
				public void run() {
					try {
						// The conditions are separate ifs, but the tipo strings differ, so at most
						// one branch runs.
						if (tipo.equals("Fly")) {
							// Only the value and player name are bound as parameters. The column
							// name is fixed per branch, and rows are matched by player name rather
							// than by UUID.
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET Fly=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							// The option is re-applied only after executeUpdate has finished.
							EPICOptionsAPI.checkFly(player);
						}
						if (tipo.equals("Speed")) {
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET Speed=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							EPICOptionsAPI.checkSpeed(player);
						}
						if (tipo.equals("Jump")) {
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET Jump=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							EPICOptionsAPI.checkJump(player);
						}
						if (tipo.equals("Chat")) {
							// The Chat option is stored in the ReceiveChat column, so the tipo
							// name and the column name differ here.
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET ReceiveChat=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							EPICOptionsAPI.checkChat(player);
						}
						if (tipo.equals("Montura")) {
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET Montura=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							EPICOptionsAPI.checkMontura(player);
						}
						if (tipo.equals("Visibility")) {
							PreparedStatement mysql = Main.connection.prepareStatement("UPDATE `EpicOptions` SET Visibility=? WHERE Player=?;");
							mysql.setString(1, variable);
							mysql.setString(2, player.getName());
							mysql.executeUpdate();
							mysql.close();
							EPICOptionsAPI.checkVisibility(player);
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			if (tipo.equals("Fly")) {
				// The key is the player name plus a suffix, for example "Steve.FLY" with the value
				// "true".
				Main.getInstance().getData().set(player.getName()+".FLY", variable);
				// Saves data.yml right away and then reloads it into the same configuration
				// object, so the stored value survives a restart.
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkFly(player);
			}
			if (tipo.equals("Speed")) {
				Main.getInstance().getData().set(player.getName()+".SPEED", variable);
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkSpeed(player);
			}
			if (tipo.equals("Jump")) {
				Main.getInstance().getData().set(player.getName()+".JUMP", variable);
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkJump(player);
			}
			if (tipo.equals("Chat")) {
				// The Chat option is stored under RECEIVECHAT.
				Main.getInstance().getData().set(player.getName()+".RECEIVECHAT", variable);
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkChat(player);
			}
			if (tipo.equals("Montura")) {
				Main.getInstance().getData().set(player.getName()+".MONTURA", variable);
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkMontura(player);
			}
			if (tipo.equals("Visibility")) {
				Main.getInstance().getData().set(player.getName()+".VISIBILITY", variable);
				Main.getInstance().saveCustomYml(Main.getInstance().getData(), new File(Main.getInstance().getDataFolder(),"data.yml"));
				Main.getInstance().reloadFiles(new File(Main.getInstance().getDataFolder(),"data.yml"), Main.getInstance().getData());
				EPICOptionsAPI.checkVisibility(player);
				// equalsIgnoreCase also accepts "TRUE". The player is removed from
				// EVENTOS.visibilidad only in the data.yml branch.
				if (variable.equalsIgnoreCase("true")) {
					EVENTOS.visibilidad.remove(player);
				}
			}
		}
	}
}
