// Stand-in for the Bukkit server API (not the real server): only what the plug-in calls.
package org.bukkit.inventory;

/** A player's own 36 slots; index 0 is the first hotbar slot, the one held in hand. */
public class PlayerInventory extends Inventory {
	public PlayerInventory() {
		super(36, "container.inventory");
	}
}
