/** Stand-in for the AnimalSelector plugin: the entity each player last sneak-right-clicked. */
package com.volcanicplaza.BukkitDev.AnimalSelector;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class AnimalSelector extends JavaPlugin {

	private final Map<String, Entity> selected = new HashMap<String, Entity>();

	public void setPlayerSelectedEntity(String playerName, Entity entity) {
		selected.put(playerName, entity);
	}

	public Entity getPlayerSelectedEntity(String playerName) {
		return selected.get(playerName);
	}

	/** The selected entity's type as a word, such as "Cow". */
	public String getPlayerSelectedEntityName(String playerName) {
		String type = selected.get(playerName).getType().toString();
		return type.charAt(0) + type.substring(1).toLowerCase();
	}
}
