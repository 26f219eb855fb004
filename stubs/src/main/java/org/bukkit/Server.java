/**
 * Stand-in for Bukkit's Server, and the host program that plays the server's part. It loads the
 * plugin jars in plugins/ beside the stand-in AnimalSelector, AnimalLock and Essentials, enables
 * them all, runs the lines read from standard input until "stop", then disables them.
 * A line is "<player> <command> [arguments]", and "console" is the server console. Beside the
 * commands of the plugins' plugin.yml, a player can: op, perm <node>, summon <EntityType>,
 * select <n>, kill <n>, lock <n>, sethome <name> and where. What is sent to a player or the
 * console is printed after its name, and the log after its level.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.earth2me.essentials.Essentials;
import com.volcanicplaza.BukkitDev.AnimalLock.AnimalLock;
import com.volcanicplaza.BukkitDev.AnimalSelector.AnimalSelector;

public class Server {

	final Logger logger;
	private final PrintStream out;
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new ConcurrentHashMap<String, Player>();
	private final List<Entity> entities = new ArrayList<Entity>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, String> usages = new HashMap<String, String>();
	private final AnimalSelector animalSelector = new AnimalSelector();
	private final AnimalLock animalLock = new AnimalLock();
	private final Essentials essentials = new Essentials();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public boolean isOp() {
			return true;
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public void sendMessage(String message) {
			print("console", message);
		}
	};

	public Server(File pluginsFolder, PrintStream out) {
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		logger = new Logger("Minecraft", null) {
			public void log(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
			}
		};
		Bukkit.setServer(this);
		pluginManager.put("AnimalSelector", animalSelector);
		pluginManager.put("AnimalLock", animalLock);
		pluginManager.put("Essentials", essentials);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		for (File file : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(file);
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void print(String receiver, String message) {
		out.println(receiver + ": " + message.replaceAll("\u00A7.", ""));
	}

	/** Loads a plugin jar (or folder of classes) as a server does, from its plugin.yml. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		YamlConfiguration pluginYml = YamlConfiguration.loadConfiguration(new InputStreamReader(loader.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8));
		PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(pluginYml.getString("main")).getDeclaredConstructor().newInstance();
		plugin.init(description, new File(pluginsFolder, description.getName()), file);
		pluginManager.put(description.getName(), plugin);
		// Only the command names become commands here. Aliases listed in plugin.yml, which Bukkit
		// also dispatches, are ignored.
		for (String command : pluginYml.getConfigurationSection("commands").getKeys(false)) {
			commands.put(command.toLowerCase(), plugin);
			usages.put(command.toLowerCase(), pluginYml.getString("commands." + command + ".usage"));
		}
	}

	public void run(BufferedReader in) throws IOException {
		for (Plugin plugin : pluginManager.values()) {
			plugin.onEnable();
		}
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			// A RuntimeException from any line is printed as SEVERE and the run goes on. Bukkit
			// instead tells the sender that an internal error occurred.
			try {
				if (words.length > 1) {
					command(words[0], words[1].replaceFirst("^/", ""), Arrays.copyOfRange(words, 2, words.length));
				}
			} catch (RuntimeException e) {
				out.println("[SEVERE] " + line + ": " + e);
			}
		}
		for (Plugin plugin : pluginManager.values()) {
			plugin.onDisable();
		}
	}

	private void command(String name, String label, String[] args) {
		CommandSender sender = name.equals("console") ? console : players.get(name);
		if (sender == null) {
			Player player = new Player(name, new Location(100 * players.size(), 64, 0));
			players.put(name, player);
			sender = player;
			out.println(name + " joined the game at " + player.getLocation());
		}
		String command = label.toLowerCase();
		if (commands.containsKey(command)) {
			if (!commands.get(command).onCommand(sender, new Command(command), label, args)) {
				sender.sendMessage(usages.get(command).replace("<command>", label));
			}
		} else if (sender instanceof Player player) {
			play(player, command, args);
		} else {
			sender.sendMessage("Unknown command.");
		}
	}

	/** What a player does in the game. */
	private void play(Player player, String action, String[] args) {
		switch (action) {
			case "op" -> player.setOp(true);
			case "perm" -> player.addPermission(args[0]);
			case "summon" -> {
				EntityType type = EntityType.valueOf(args[0].toUpperCase());
				entities.add(type.animal ? new Animals(type, player.getLocation()) : new Entity(type, player.getLocation()));
				player.sendMessage("Summoned " + type + " " + entities.size());
			}
			case "select" -> animalSelector.setPlayerSelectedEntity(player.getName(), entity(args[0]));
			case "kill" -> entity(args[0]).remove();
			case "lock" -> animalLock.lockEntity(entity(args[0]).getUniqueId(), player.getName());
			case "sethome" -> essentials.getUser(player).setHome(args[0], player.getLocation());
			case "where" -> {
				for (int i = 0; i < entities.size(); i++) {
					player.sendMessage((i + 1) + " " + entities.get(i));
				}
			}
			default -> player.sendMessage("Unknown command.");
		}
	}

	private Entity entity(String number) {
		return entities.get(Integer.parseInt(number) - 1);
	}
}
