package com.bridavan.nxtguy.tpAnimals.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.w3c.dom.Element;

/**
 * Reads the project's file feed on dev.bukkit.org, or on the site that the system property
 * tpanimals.updater.site names, when it is created. NO_DOWNLOAD compares the newest file's version
 * with the plugin's; NO_VERSION_CHECK downloads the newest file into plugins/update/, where the
 * server takes it up at its next start.
 */
public class Updater {

	public enum UpdateType {
		NO_DOWNLOAD, NO_VERSION_CHECK
	}

	public enum UpdateResult {
		UPDATE_AVAILABLE, NO_UPDATE, SUCCESS, FAIL_DOWNLOAD, FAIL_DBO
	}

	private UpdateResult result;
	private String latestVersionString;
	private long fileSize;

	public Updater(Plugin plugin, String slug, File file, UpdateType type, boolean announce) {
		String site = System.getProperty("tpanimals.updater.site", "https://dev.bukkit.org");
		URL fileUrl;
		// The feed lists the newest file first; its title is such as "tpAnimals v1.5".
		try (InputStream feed = new URL(site + "/server-mods/" + slug.toLowerCase() + "/files.rss").openStream()) {
			Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(feed).getElementsByTagName("item").item(0);
			Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
			latestVersionString = item.getElementsByTagName("title").item(0).getTextContent();
			fileSize = Long.parseLong(enclosure.getAttribute("length"));
			fileUrl = new URL(enclosure.getAttribute("url"));
		} catch (Exception e) {
			result = UpdateResult.FAIL_DBO;
			return;
		}
		
		if (type == UpdateType.NO_DOWNLOAD) {
			String latestVersion = latestVersionString.substring(latestVersionString.lastIndexOf('v') + 1);
			result = latestVersion.equals(plugin.getDescription().getVersion()) ? UpdateResult.NO_UPDATE : UpdateResult.UPDATE_AVAILABLE;
			return;
		}
		
		File updateFile = new File(plugin.getDataFolder().getParentFile(), "update/" + file.getName());
		try (InputStream download = fileUrl.openStream()) {
			updateFile.getParentFile().mkdirs();
			Files.copy(download, updateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			result = UpdateResult.SUCCESS;
			if (announce) {
				Bukkit.getLogger().info("Downloaded "+ latestVersionString +" to "+ updateFile);
			}
		} catch (IOException e) {
			result = UpdateResult.FAIL_DOWNLOAD;
		}
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestVersionString() {
		return latestVersionString;
	}

	public long getFileSize() {
		return fileSize;
	}
}
