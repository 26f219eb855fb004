/*
 * Reads plugin settings through the static Main.plugin reference rather than through this class's
 * own instance, so none of these getters work until Main.onEnable has set that field.
 */
package com.bridavan.nxtguy.tpAnimals;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class Config extends JavaPlugin {
	
	public static Long commandCooldown() {
		return Main.plugin.getConfig().getLong("commandCooldown");
	}
	
	public static String noSendPermission() {
		// Ampersand color codes in the configured message are turned into chat colors, so "&c" at
		// the start makes the rest red.
		return ChatColor.translateAlternateColorCodes('&', Main.plugin.getConfig().getString("noSendPermission"));
	}
	
	public static boolean allowSendToSelf() {
		return Main.plugin.getConfig().getBoolean("allow.sendToSelf");
	}
	
	public static boolean useEssentialsHomes() {
		return Main.plugin.getConfig().getBoolean("useEssentialsHomes");
	}
	
	public static boolean allowSendHostileMobs() {
		return Main.plugin.getConfig().getBoolean("allow.sendHostileMobs");
	}
	
	public static boolean useAnimalLock() {
		return Main.plugin.getConfig().getBoolean("useAnimalLock");
	}

	public static boolean Update() {
		if (Main.plugin.getConfig().getBoolean("checkUpdate")) {
			return true;
		}
		return false;
	}
	
}
