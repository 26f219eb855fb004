/** Stand-in for the Essentials plugin: a User, with homes, for each player. */
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {

	private final Map<String, User> users = new HashMap<String, User>();

	public User getUser(Object player) {
		return users.computeIfAbsent(((Player) player).getName(), name -> new User());
	}
}
