/**
 * Stand-in for Bukkit's JavaPlugin. Its config is <data folder>/config.yml, with the config.yml
 * in the plugin's jar as defaults.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bspfsystems.yamlconfiguration.file.FileConfiguration;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private File file;
	private FileConfiguration config;

	/** Called by the server that loads the plugin. */
	public final void init(PluginDescriptionFile description, File dataFolder, File file) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	protected File getFile() {
		return file;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			File configFile = new File(dataFolder, "config.yml");
			config = withLongs(configFile.exists() ? YamlConfiguration.loadConfiguration(configFile) : new YamlConfiguration());
			// A plugin without a config.yml in its jar gets a null stream here and fails with a
			// NullPointerException. Bukkit's JavaPlugin instead leaves the defaults unset.
			config.setDefaults(withLongs(YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8))));
		}
		return config;
	}

	/** yamlconfiguration 1.3's getLong casts the value to Long, so whole numbers are kept as Longs. */
	private static YamlConfiguration withLongs(YamlConfiguration yml) {
		for (String path : yml.getKeys(true)) {
			if (yml.get(path) instanceof Integer number) {
				yml.set(path, number.longValue());
			}
		}
		return yml;
	}

	public void saveConfig() {
		try {
			dataFolder.mkdirs();
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			Bukkit.getLogger().severe("Could not save config.yml: " + e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
