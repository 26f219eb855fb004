package org.bukkit.plugin;

import java.io.File;

/** Stand-in for Bukkit's Plugin. */
public interface Plugin {

	PluginDescriptionFile getDescription();

	File getDataFolder();

	void onEnable();

	void onDisable();
}
