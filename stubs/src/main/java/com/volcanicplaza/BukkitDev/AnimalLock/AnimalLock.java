/** Stand-in for the AnimalLock plugin: entities locked to the player who owns them. */
package com.volcanicplaza.BukkitDev.AnimalLock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class AnimalLock extends JavaPlugin {

	private final Map<UUID, String> owners = new HashMap<UUID, String>();

	public void lockEntity(UUID entity, String owner) {
		owners.put(entity, owner);
	}

	/** True for an entity that is not locked, or for its owner. */
	public boolean canAccessEntity(UUID entity, String playerName) {
		String owner = owners.get(entity);
		return owner == null || owner.equals(playerName);
	}
}
