/** Stand-in for Bukkit's EntityType: a few types, each marked as an animal or not. */
package org.bukkit.entity;

public enum EntityType {
	CHICKEN(true), COW(true), HORSE(true), MUSHROOM_COW(true), PIG(true), SHEEP(true), WOLF(true),
	CREEPER(false), SKELETON(false), SPIDER(false), VILLAGER(false), ZOMBIE(false), PLAYER(false);

	/** Whether the stand-in server makes an Animals of this type. */
	public final boolean animal;

	EntityType(boolean animal) {
		this.animal = animal;
	}
}
