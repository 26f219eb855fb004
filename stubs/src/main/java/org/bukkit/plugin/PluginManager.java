/** Stand-in for Bukkit's PluginManager: the server's plugins by name, in the order loaded. */
package org.bukkit.plugin;

import java.util.LinkedHashMap;

public class PluginManager extends LinkedHashMap<String, Plugin> {

	public Plugin getPlugin(String name) {
		return get(name);
	}
}
