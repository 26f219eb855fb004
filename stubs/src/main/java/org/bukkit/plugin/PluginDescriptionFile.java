/** Stand-in for Bukkit's PluginDescriptionFile: the name and version from plugin.yml. */
package org.bukkit.plugin;

import org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection;

public class PluginDescriptionFile {

	private final String name;
	private final String version;

	public PluginDescriptionFile(ConfigurationSection pluginYml) {
		name = pluginYml.getString("name");
		version = pluginYml.getString("version");
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
