/** Stand-in for Bukkit's Entity: a creature with a type and a place, alive until removed. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {

	private final EntityType type;
	private final UUID uniqueId = UUID.randomUUID();
	private Location location;
	private boolean dead;

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location;
	}

	public EntityType getType() {
		return type;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isDead() {
		return dead;
	}

	public void remove() {
		dead = true;
	}

	/**
	 * Here a teleport always succeeds, even for a removed entity. Bukkit's teleport can return
	 * false, for example for a dead entity.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public boolean teleport(Entity destination) {
		return teleport(destination.getLocation());
	}

	public String toString() {
		return type + " at " + location + (dead ? " (dead)" : "");
	}
}
