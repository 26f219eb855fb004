/** Stand-in for an Essentials User: the player's homes, in the order set. */
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class User {

	private final Map<String, Location> homes = new LinkedHashMap<String, Location>();

	public List<String> getHomes() {
		return new ArrayList<String>(homes.keySet());
	}

	public Location getHome(String name) throws Exception {
		if (!homes.containsKey(name)) {
			throw new Exception("No home named " + name);
		}
		return homes.get(name);
	}

	public void setHome(String name, Location location) {
		homes.put(name, location);
	}
}
