package com.bridavan.nxtguy.tpAnimals;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Reports the plugin's use to Plugin Metrics, or to the site that the system property
 * tpanimals.metrics.site names: a guid, the plugin's version and the players online. The guid and
 * the opt-out flag are kept in plugins/PluginMetrics/config.properties.
 */
public class Metrics {

	private final Plugin plugin;
	private final Properties settings = new Properties();

	public Metrics(Plugin plugin) throws IOException {
		this.plugin = plugin;
		File file = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.properties");
		if (!file.exists()) {
			settings.setProperty("opt-out", "false");
			settings.setProperty("guid", UUID.randomUUID().toString());
			file.getParentFile().mkdirs();
			try (Writer writer = new FileWriter(file)) {
				settings.store(writer, "Plugin Metrics");
			}
		}
		try (Reader reader = new FileReader(file)) {
			settings.load(reader);
		}
	}

	/** Unless opted out, reports at once and then every 10 minutes on a daemon thread. */
	public void start() {
		if (Boolean.parseBoolean(settings.getProperty("opt-out"))) {
			return;
		}
		new Timer("Plugin Metrics", true).schedule(new TimerTask() {
			public void run() {
				report();
			}
		}, 0, 10 * 60 * 1000);
	}

	private void report() {
		String site = System.getProperty("tpanimals.metrics.site", "https://report.mcstats.org");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(site +"/plugin/"+ plugin.getDescription().getName()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			String data = "guid="+ settings.getProperty("guid") +"&version="+ URLEncoder.encode(plugin.getDescription().getVersion(), StandardCharsets.UTF_8) +"&players="+ Bukkit.getServer().getOnlinePlayers().length;
			try (OutputStream out = connection.getOutputStream()) {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP "+ connection.getResponseCode());
			}
		} catch (IOException e) {
			Bukkit.getLogger().info("[Metrics] Could not report: "+ e);
		}
	}
}
