package com.bridavan.nxtguy.tpAnimals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.Site;

/** Drives the plugin through the stand-in server, with the stand-in update and stats site. */
class MainTest {

	/**
	 * JUnit gives each test a new folder here. The plugins folder, the configs and the site's
	 * files all live under it, so no test sees another test's files.
	 */
	@TempDir
	File dir;
	HttpServer site;

	@BeforeEach
	void startSite() throws Exception {
		site = Site.start(0, new File(dir, "site"));
		// Updater and Metrics read these properties each time they contact a site. Setting them
		// here, before any run, sends both the feed read and the stats report to the local site's
		// port, read back from its address.
		System.setProperty("tpanimals.updater.site", "http://127.0.0.1:" + site.getAddress().getPort());
		System.setProperty("tpanimals.metrics.site", "http://127.0.0.1:" + site.getAddress().getPort());
	}

	@AfterEach
	void stopSite() {
		site.stop(0);
	}

	/** Runs the lines in a new server, config (if any) written to the plugin's config.yml first. */
	String run(String config, String... lines) throws Exception {
		// A null config writes nothing, so the first run of a test starts with no config.yml. An
		// empty string writes an empty file, which leaves every setting to the defaults in the
		// jar's config.yml.
		File configFile = new File(dir, "plugins/tpAnimals/config.yml");
		if (config != null) {
			configFile.getParentFile().mkdirs();
			Files.writeString(configFile.toPath(), config);
		}
		// Main is on the test classpath and URLClassLoader asks its parent first, so every run
		// shares this one static map. Without clearing it, a cooldown started in one run would
		// refuse a send in the next.
		Main.commandCooldown.clear();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Server server = new Server(new File(dir, "plugins"), new PrintStream(out, true));
		// The classes folder is loaded like a jar. Its plugin.yml gives the main class and the
		// commands, and its name, "classes", is what Updater later saves the download as.
		server.load(new File("target/classes"));
		// Once the joined lines run out, readLine returns null. That ends the loop just as "stop"
		// would, and every plugin is then disabled.
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString();
	}

	/**
	 * Each text is searched for from the end of the previous match, so a text given twice must be
	 * printed twice. For example, texts ("a", "a") fail on output "a" and pass on "a a".
	 */
	static void assertPrinted(String output, String... texts) {
		int from = 0;
		for (String text : texts) {
			from = output.indexOf(text, from);
			assertTrue(from >= 0, "'" + text + "' not printed in order in:\n" + output);
			from += text.length();
		}
	}

	File publish(String name) throws Exception {
		File file = new File(dir, "site/tpanimals/" + name);
		file.getParentFile().mkdirs();
		// The 3 bytes of "jar" are what the update tests later see as "File size: 3".
		Files.writeString(file.toPath(), "jar");
		return file;
	}

	@Test
	void enablingWritesDefaultConfigAndDisablingLogs() throws Exception {
		assertPrinted(run(null), "tpAnimals v1.0 has been enabled!", "Connnected to Plugin Metrics.", "tpAnimals v1.0 has been disabled!");
		assertEquals(YamlConfiguration.loadConfiguration(new File("target/classes/config.yml")).getKeys(true),
				YamlConfiguration.loadConfiguration(new File(dir, "plugins/tpAnimals/config.yml")).getKeys(true));
	}

	@Test
	void helpUsageAndUnknownSubcommand() throws Exception {
		assertPrinted(run("", "alice /tpanimals", "alice tpanimals send", "alice tpanimals fly"),
				"alice: /tpAnimals send <PlayerName>", "{ v1.0 }", "alice: Incorrect Usage! /tpAnimals send <PlayerName>", "alice: /tpanimals [send");
	}

	@Test
	void sendMovesAnimalToPlayerAndStartsCooldown() throws Exception {
		// alice joins first at x=0 and bob second at x=100, because a new player is placed at 100
		// times the number of players already joined. The cow is summoned at x=0, and "where" then
		// shows it at x=100 with bob. The second send falls inside the 10-second cooldown.
		assertPrinted(run("commandCooldown: 10", "alice perm tpanimals.send", "bob where", "alice summon cow", "alice select 1", "alice tpanimals send Bob", "alice where", "alice tpanimals send bob"),
				"alice: Your Cow has been sent to bob!", "bob: alice has sent you a Cow!", "alice: 1 COW at Location[x=100.0", "alice: You cannot send animals that often!");
	}

	@Test
	void sendRefusalsInOrderWithoutUsage() throws Exception {
		// bob is not online until his "summon" line, so the first send to him fails. "ALICE"
		// matches alice, because Bukkit.getPlayer ignores case. Killing the villager changes the
		// refusal from "cannot be sent" to "no longer valid", so the plugin must check validity
		// before type.
		String out = run("", "carol tpanimals send bob", "alice perm tpanimals.send", "alice tpanimals send bob", "bob summon villager", "alice tpanimals send bob",
				"alice select 1", "alice tpanimals send ALICE", "alice tpanimals send bob", "alice kill 1", "alice tpanimals send bob");
		assertPrinted(out, "carol: You do not have permission to send animals.", "alice: The player bob isn't online!", "alice: You have not selected a creature to send!",
				"alice: You cannot send animals to yourself silly!", "alice: The Villager you selected cannot be sent", "alice: The Villager you selected is no longer valid.");
		// No usage text means onCommand returned true for every refusal.
		assertFalse(out.contains("[send"));
	}

	@Test
	void sendBypassesAndAllowances() throws Exception {
		// Without the bypass permissions, the second send would hit the cooldown, and a zombie
		// sent to its own sender would be refused.
		assertPrinted(run("", "alice perm tpanimals.send", "alice perm tpanimals.bypassCooldown", "alice perm tpanimals.bypassSendToSelf", "alice perm tpanimals.bypassSendHostileMobs",
				"alice summon zombie", "alice select 1", "alice tpanimals send alice", "alice tpanimals send alice"), "Zombie has been sent to alice!", "Zombie has been sent to alice!");
		assertPrinted(run("allow:\n  sendToSelf: true\n  sendHostileMobs: true", "alice perm tpanimals.send", "alice summon zombie", "alice select 1", "alice tpanimals send alice"),
				"alice: Your Zombie has been sent to alice!");
	}

	@Test
	void lockedAnimalIsRefusedToOthers() throws Exception {
		assertPrinted(run("useAnimalLock: true", "bob summon cow", "bob lock 1", "alice op", "alice sethome Farm", "alice select 1", "alice tpanimals send bob",
				"alice tpanimals sendhome Farm", "bob perm tpanimals.send", "bob select 1", "bob tpanimals send alice"),
				"alice: This animal is locked by someone else.", "alice: This animal is locked by someone else.", "bob: Your Cow has been sent to alice!");
	}

	@Test
	void sendhomeListsHomes() throws Exception {
		assertPrinted(run("", "console tpanimals sendhome", "console tpanimals sendhome Farm", "alice tpanimals sendhome", "alice sethome Farm", "alice sethome barn", "alice tpanimals sendhome"),
				"console: You must be a player", "console: Only players can", "alice: You do not have any homes!", "alice: Available home locations:", "alice: Farm", "alice: barn",
				"alice: Example: Type '/tpanimals sendhome Farm'");
		assertPrinted(run("useEssentialsHomes: false", "alice tpanimals sendhome", "alice tpanimals sendhome Farm"),
				"alice: This tpAnimals feature has been disabled.", "alice: This tpAnimals feature has been disabled.");
	}

	@Test
	void sendhomeMovesAnimalAndStartsCooldown() throws Exception {
		// The pig and the zombie are entities 1 and 2, both summoned at bob's x=100. "farm" misses
		// the home "Farm" because the homes map is keyed by exact name. After the send, the pig
		// stands at alice's home, x=0.
		String out = run("", "alice perm tpanimals.sendHome", "alice sethome Farm", "bob summon pig", "bob summon zombie", "carol tpanimals sendhome Farm", "alice tpanimals sendhome Farm",
				"alice select 1", "alice tpanimals sendhome farm", "alice tpanimals sendhome Farm", "alice where", "alice tpanimals sendhome Farm",
				"bob perm tpanimals.sendHome", "bob sethome Barn", "bob select 2", "bob tpanimals sendhome Barn", "bob kill 2", "bob tpanimals sendhome Barn");
		assertPrinted(out, "carol: You do not have permission", "alice: You have not selected a creature", "alice: You don't have a home named, farm.",
				"alice: Your Pig has been sent to your home, Farm!", "alice: 1 PIG at Location[x=0.0", "alice: You cannot send animals that often!",
				"bob: The Zombie you selected cannot be sent", "bob: The Zombie you selected is no longer valid.");
	}

	@Test
	void enablingChecksForUpdate() throws Exception {
		// Dating the v1.0 file far back makes v1.5.jar, written just after it, the newer of the
		// two.
		publish("tpAnimals v1.0.jar").setLastModified(1000);
		File latest = publish("tpAnimals v1.5.jar");
		// Updater takes the text after the title's last 'v', "1.5", and compares it with the
		// plugin's "1.0". Once v1.5 is deleted, the newest title gives "1.0", which matches.
		assertPrinted(run(""), "There is a new update available!", "File name: tpAnimals v1.5", "Latest Version: 1.5", "File size: 3");
		latest.delete();
		assertPrinted(run(""), "You have the latest version of tpAnimals.");
		assertPrinted(run("checkUpdate: false"), "WARNING: You have disabled update checking");
	}

	@Test
	void versionShowsLatestToPermittedPlayers() throws Exception {
		publish("tpAnimals v1.5.jar");
		assertPrinted(run("", "alice tpanimals version", "bob perm tpanimals.getlatestversion", "bob tpanimals version"), "alice: You are running tpAnimals v1.0",
				"alice: You do not have permissions to check", "bob: File name: tpAnimals v1.5", "bob: Latest Version: 1.5", "bob: File size: 3");
		assertPrinted(run("checkUpdate: false", "alice tpanimals version"), "alice: You have disabled update checking", "alice: Therefore, tpAnimals cannot connect");
	}

	@Test
	void updateDownloadsNewestFile() throws Exception {
		File latest = publish("tpAnimals v1.5.jar");
		assertPrinted(run("", "alice tpanimals update", "bob perm tpanimals.update", "bob tpanimals update"),
				"alice: You are not allowed to force tpAnimals to update.", "bob: Awesome! New update downloaded!");
		// The download is saved under plugins/update with the loaded file's name, which for the
		// classes folder is "classes".
		assertEquals("jar", Files.readString(new File(dir, "plugins/update/classes").toPath()));
		latest.delete();
		// With the file replaced by a folder, the feed is still expected to be read but the
		// download to fail, which is Updater's FAIL_DOWNLOAD.
		latest.mkdir();
		assertPrinted(run("", "console tpanimals update"), "console: Oh noes! Failed to download the new update!");
		// With the site stopped, reading the feed throws, so Updater reports FAIL_DBO.
		site.stop(0);
		assertPrinted(run("", "console tpanimals update"), "console: Oh noes! Failed to connect to dev.bukkit.org");
	}

	@Test
	void enablingReportsToMetricsUnlessOptedOut() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The report line is looked for on System.out, not in run's output, so System.out is
		// swapped for a buffer here and restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			run("");
			Properties settings = new Properties();
			File settingsFile = new File(dir, "plugins/PluginMetrics/config.properties");
			settings.load(new FileReader(settingsFile));
			// The guid comes from the properties file that Metrics created during the first run.
			// players is 0 because no line was run, so nobody joined.
			String report = "Report for tpAnimals: guid=" + settings.getProperty("guid") + "&version=1.0&players=0";
			// Metrics reports on its daemon Timer thread right after start, so this loop polls for
			// up to 50 × 100 ms = 5 seconds.
			for (int i = 0; i < 50 && !printed.toString().contains(report); i++) {
				Thread.sleep(100);
			}
			assertTrue(printed.toString().contains(report), printed.toString());
			// The first run's Timer is still alive, but it holds the old guid and waits 10 minutes
			// before its next report. So any "opted-out" text could only come from the second run,
			// where start returns before scheduling.
			Files.writeString(settingsFile.toPath(), "opt-out=true\nguid=opted-out\n");
			run("");
			Thread.sleep(500);
			assertFalse(printed.toString().contains("opted-out"));
		} finally {
			System.setOut(console);
		}
	}
}
