/** Stand-in for Bukkit's Animals: the farm animals. */
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends Entity {

	public Animals(EntityType type, Location location) {
		super(type, location);
	}
}
