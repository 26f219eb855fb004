/*
 * Runs a Bukkit plugin that teleports the creature a sender has selected through the
 * AnimalSelector plugin, either to an online player or to one of the sender's Essentials homes.
 * onEnable stores the instance in the static plugin field that Config reads, writes the default
 * configuration, optionally runs an update check and starts Metrics. onCommand dispatches the
 * tpanimals subcommands. Each send path first runs checkEntity or checkEntityMinor, which check
 * permission, selection, cooldown, entity state and type. It may then ask AnimalLock for access,
 * teleports the entity, and records the next allowed send time in the shared commandCooldown map
 * that both checks read.
 */
package com.bridavan.nxtguy.tpAnimals;

import com.earth2me.essentials.Essentials;
import com.bridavan.nxtguy.tpAnimals.updater.Updater;
import com.volcanicplaza.BukkitDev.AnimalLock.AnimalLock;
import com.volcanicplaza.BukkitDev.AnimalSelector.AnimalSelector;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Set at the start of onEnable and read by every Config getter, so settings cannot be read
	 * before the plugin is enabled.
	 */
	public static JavaPlugin plugin;
	
	/**
	 * Maps a sender name to the epoch time in milliseconds until which that sender may not send
	 * again; entries are written after each successful send and are not removed anywhere in this
	 * class.
	 */
	public static HashMap<String, Long> commandCooldown = new HashMap<String, Long>();

	/**
	 * Result and details of the most recent update check, shared by startup and the version
	 * subcommand; name, size and version change only when an update is found, so they keep older
	 * values otherwise.
	 */
	public static Updater.UpdateResult update;
	public static String name = "";
	public static String version;
	public static long size = 0;
	
	public void onEnable() {
		
		plugin = this;
		
		PluginDescriptionFile pdfFile = this.getDescription();

		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		Bukkit.getLogger().info(pdfFile.getName() +" v"+ pdfFile.getVersion() + " has been enabled!");
		
		// Copying defaults and then saving writes any keys missing from the server's config file,
		// so the getters in Config find every key they ask for.
		getConfig().options().copyDefaults(true);
	    saveConfig();
		
	    // The start time is taken before the update check so the logged duration covers only the
	    // check, whether or not it is enabled.
	    final long startTime = System.currentTimeMillis();
	    
	    Bukkit.getLogger().info("Checking for update from BukkitDev...");
	    
		if (Config.Update()) {

	        Updater updater = new Updater(Main.plugin, "tpAnimals", this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
	        update = updater.getResult();
	        if (update == Updater.UpdateResult.UPDATE_AVAILABLE) {
	        	name = updater.getLatestVersionString();
	        	size = updater.getFileSize();
	        	// Keeps only the text after the last 'v' in the latest version string, so
	        	// "tpAnimals v1.4" gives "1.4"; with no 'v', lastIndexOf returns -1 and the whole
	        	// string is kept.
	        	version = updater.getLatestVersionString().substring(updater.getLatestVersionString().lastIndexOf('v') + 1);
	        	
					Bukkit.getLogger().info("There is a new update available!");
					Bukkit.getLogger().info("File name: "+ name);
					Bukkit.getLogger().info("Latest Version: "+ version);
					Bukkit.getLogger().info("File size: "+ size);
	        	
	        } else if (updater.getResult() == Updater.UpdateResult.NO_UPDATE) {
	        	Bukkit.getLogger().info("You have the latest version of tpAnimals. (Yay)");
	        }
        } else {
        	Bukkit.getLogger().info("WARNING: You have disabled update checking in the configuration file!");
        	Bukkit.getLogger().info("This could be preventing you from downloading an important update.");
        }
    
        final long endTime = System.currentTimeMillis();
        final long duration = endTime - startTime;
        
        Bukkit.getLogger().info("Update Check Time: "+ duration +"ms");
        Bukkit.getLogger().info("");
        
        // An IOException while creating or starting Metrics is only logged, so enabling continues
        // without it.
        try {
        	Metrics metrics = new Metrics(this);
        	metrics.start();
        	Bukkit.getLogger().info("Connnected to Plugin Metrics.");
        } catch (IOException e) {
        	Bukkit.getLogger().info("Could not connect to Plugin Metrics. :");
        }

		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
	}

	public void onDisable() {

		PluginDescriptionFile pdfFile = this.getDescription();

		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
		Bukkit.getLogger().info(pdfFile.getName() +" v"+ pdfFile.getVersion() + " has been disabled!");
		Bukkit.getLogger().info("Cleared selectedEntity data!");
		Bukkit.getLogger().info("-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
	}

	
	/**
	 * Returns null and logs a warning when no plugin of that name is loaded or it is not an
	 * AnimalSelector; the callers in this class call methods on the result directly, so
	 * AnimalSelector must be installed for any send command.
	 */
	public static AnimalSelector getAnimalSelector() {
		
		Plugin asPlugin = Bukkit.getServer().getPluginManager().getPlugin("AnimalSelector");
		if (asPlugin == null || !(asPlugin instanceof AnimalSelector)) {
			Bukkit.getLogger().info("[WARNING] AnimalSelector isn't loaded yet.");
			return null;
		}
		
		return (AnimalSelector) asPlugin;
	}
	
	/**
	 * Same lookup as getAnimalSelector for AnimalLock; the send paths call it only when
	 * useAnimalLock is enabled, so it needs to be installed only in that case.
	 */
	public static AnimalLock getAnimalLock() {
		
		Plugin alPlugin = Bukkit.getServer().getPluginManager().getPlugin("AnimalLock");
		if (alPlugin == null || !(alPlugin instanceof AnimalLock)) {
			Bukkit.getLogger().info("[WARNING] AnimalLock isn't loaded yet.");
			return null;
		}
		
		return (AnimalLock) alPlugin;
	}
	
	/**
	 * Same lookup for Essentials, used by both sendhome forms for the sender's home list and home
	 * locations.
	 */
	public static Essentials getEssentialsPlugin() {
		
		Plugin esPlugin = Bukkit.getServer().getPluginManager().getPlugin("Essentials");
		if (esPlugin == null || !(esPlugin instanceof Essentials)) {
			Bukkit.getLogger().info("[WARNING] Essentials isn't loaded yet.");
			return null;
		}
		
		return (Essentials) esPlugin;
	}
	
	/**
	 * Checks whether the sender's selected entity may be sent to the named player, without
	 * teleporting it or touching the cooldown. The checks run in order: permission, target online,
	 * selection present, cooldown, self-send, dead entity and entity type. The first one that
	 * fails messages the sender and returns false, and true means all of them passed.
	 */
	public static boolean checkEntity(CommandSender sender, String strPlayer) {
		
		// Operators pass even without the tpanimals.send node.
		if (!sender.isOp() && !sender.hasPermission("tpanimals.send")) {
			sender.sendMessage(Config.noSendPermission());
			return false;
		}
			
		List<Player> playerList = Arrays.asList(Bukkit.getServer().getOnlinePlayers());
		
		// An unknown name yields a null player, which the online list never contains, so such a
		// name goes to the "isn't online" branch.
		if (playerList.contains(Bukkit.getPlayer(strPlayer))) {
			
			Player player = Bukkit.getPlayer(strPlayer);
			
			if (getAnimalSelector().getPlayerSelectedEntity(sender.getName()) == null) {
				sender.sendMessage(ChatColor.DARK_RED +"You have not selected a creature to send!");
				sender.sendMessage(ChatColor.GRAY +"To select a creature, right click a creature while sneaking.");
				return false;
			}
			
			Entity entity = getAnimalSelector().getPlayerSelectedEntity(sender.getName());
			
	    	long currentTime = new Date().getTime();
	    	
	    	// The stored value is the moment sending becomes allowed again: with a 30 second
	    	// cooldown and a send at 1,000,000 ms, 1,030,000 is stored, so a try at 1,020,000 is
	    	// refused and one at 1,030,001 passes; the bypass permission skips this.
	    	if (commandCooldown.containsKey(sender.getName()) && commandCooldown.get(sender.getName()) >= currentTime) {
	    		if (!sender.hasPermission("tpanimals.bypassCooldown")) {
		    		sender.sendMessage(ChatColor.GREEN +"You cannot send animals that often!");
		    		return false;
	    		}
	    	}
	    	
	    	// Self-sending is refused only when the config forbids it, names are compared ignoring
	    	// case, and a bypass permission still allows it.
	    	if (!Config.allowSendToSelf()) {
	    		if (sender.getName().equalsIgnoreCase(player.getName())) {
	    			if (!sender.hasPermission("tpanimals.bypassSendToSelf")) {
	    				sender.sendMessage(ChatColor.GREEN +"You cannot send animals to yourself silly!");
		    			return false;
	    			}
	    		}
	    	}
			
			if (entity instanceof Entity) {
				
				if (entity.isDead()) {
					
					// Builds a readable name from the entity type by lowering it and capitalising
					// the first letter, so COW becomes "Cow".
					String entityName = entity.getType().toString().toLowerCase();
					entityName = entityName.substring(0, 1).toUpperCase() + entityName.substring(1);
					
					sender.sendMessage(ChatColor.DARK_RED +"The "+ entityName +" you selected is no longer valid.");
					return false;
				}
				
				// Any entity that is not an Animals subtype counts as not sendable here, not only
				// hostile mobs; either the config switch or the bypass permission lets it through.
				if (!(entity instanceof Animals)) {
					if (!Config.allowSendHostileMobs()) {
						if (!sender.hasPermission("tpanimals.bypassSendHostileMobs")) {
							sender.sendMessage(ChatColor.DARK_RED +"The "+ getAnimalSelector().getPlayerSelectedEntityName(sender.getName()) +" you selected cannot be sent due to it's entity type. (Don't send evil things!)");
							return false;
						}
					}
				}
				
				return true;
			} else {
				return false;
			}
		} else {
			sender.sendMessage(ChatColor.DARK_RED +"The player "+ strPlayer +" isn't online!");
			return false;
		}

	}
	
	/**
	 * Runs the same checks as checkEntity for sending home, minus the target-player and self-send
	 * checks, and it needs the tpanimals.sendHome permission instead of tpanimals.send.
	 */
	public static boolean checkEntityMinor(CommandSender sender) {
		
		if (!sender.isOp() && !sender.hasPermission("tpanimals.sendHome")) {
			sender.sendMessage(Config.noSendPermission());
			return false;
		}
			
		if (getAnimalSelector().getPlayerSelectedEntity(sender.getName()) == null) {
			sender.sendMessage(ChatColor.DARK_RED +"You have not selected a creature to send!");
			sender.sendMessage(ChatColor.GRAY +"To select a creature, right click a creature while sneaking.");
			return false;
		}
		
		Entity entity = getAnimalSelector().getPlayerSelectedEntity(sender.getName());
		
    	long currentTime = new Date().getTime();
    	
    	if (commandCooldown.containsKey(sender.getName()) && commandCooldown.get(sender.getName()) >= currentTime) {
    		if (!sender.hasPermission("tpanimals.bypassCooldown")) {
	    		sender.sendMessage(ChatColor.GREEN +"You cannot send animals that often!");
	    		return false;
    		}
    	}
		
		if (entity instanceof Entity) {
			
			if (entity.isDead()) {
				
				String entityName = entity.getType().toString().toLowerCase();
				entityName = entityName.substring(0, 1).toUpperCase() + entityName.substring(1);
				
				sender.sendMessage(ChatColor.DARK_RED +"The "+ entityName +" you selected is no longer valid.");
				return false;
			}
			
			if (!(entity instanceof Animals)) {
				if (!Config.allowSendHostileMobs()) {
					if (!sender.hasPermission("tpanimals.bypassSendHostileMobs")) {
						sender.sendMessage(ChatColor.DARK_RED +"The "+ getAnimalSelector().getPlayerSelectedEntityName(sender.getName()) +" you selected cannot be sent due to it's entity type. (Don't send evil things!)");
						return false;
					}
				}
			}
			
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Recognised subcommands return true even when they refuse with a message; other commands,
	 * unknown subcommands and argument counts other than zero to two fall through to false, which
	 * makes Bukkit show the command's usage.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		PluginDescriptionFile pdfFile = this.getDescription();
		
		if (cmd.getName().equalsIgnoreCase("tpanimals")) {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.GREEN +"-=-=-=-=-=-tpAnimals-=-=-=-=-=-");
				sender.sendMessage(ChatColor.GREEN +"/tpAnimals send <PlayerName>"+ ChatColor.GRAY +" Teleport the selected animal to a player.");
				sender.sendMessage(ChatColor.GREEN +"/tpAnimals sendhome <HomeName>"+ ChatColor.GRAY +" Teleport the selected animal to your Essentials homes.");
				sender.sendMessage(ChatColor.GREEN +"/tpAnimals update"+ ChatColor.GRAY +" Update tpAnimals to the latest version from BukkitDev.");
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GRAY +"To select a living entity, sneak then right click it.");
				sender.sendMessage(ChatColor.GREEN +"-=-=-=-=-=-{ v"+ pdfFile.getVersion() +" }-=-=-=-=-=-");
				return true;
			} else if (args.length == 1) {
				// "send" without a player name only prints the correct usage.
				if (args[0].equalsIgnoreCase("send")) {
					sender.sendMessage(ChatColor.DARK_RED + "Incorrect Usage! "+ ChatColor.GREEN + "/tpAnimals send <PlayerName>");
					return true;
				} else if (args[0].equalsIgnoreCase("update")) {
					
					if (!sender.isOp() && !sender.hasPermission("tpanimals.update")) {
						sender.sendMessage(ChatColor.RED +"You are not allowed to force tpAnimals to update.");
						return true;
					} else {
						sender.sendMessage(ChatColor.GREEN +"Forcing update...");
						// Each result of the forced update is mapped to a message; any result not
						// listed, including other failure kinds, goes to the generic unknown-error
						// message.
						Updater updater = new Updater(this, "tpanimals", this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
						
						switch (updater.getResult()) {
							case SUCCESS:
								sender.sendMessage(ChatColor.GREEN +"Awesome! New update downloaded!");
								sender.sendMessage(ChatColor.GREEN +"Please reload or restart the server to apply the downloaded update.");
							break;
							case FAIL_DOWNLOAD:
								sender.sendMessage(ChatColor.RED +"Oh noes! Failed to download the new update!");
								sender.sendMessage(ChatColor.RED +"Please try again later or contact us if this keeps happening.");
							break;
							case FAIL_DBO:
								sender.sendMessage(ChatColor.RED +"Oh noes! Failed to connect to dev.bukkit.org");
								sender.sendMessage(ChatColor.RED +"Please try again later or contact us if this keeps happening.");
							break;
							default:
								sender.sendMessage(ChatColor.RED +"Oh noes! Unknown Error!");
								sender.sendMessage(ChatColor.RED +"Please try again later or contact us if this keeps happening.");
							break;
						}
						
						return true;
					}
					
				} else if (args[0].equalsIgnoreCase("version")) {
					
					sender.sendMessage(ChatColor.GREEN +"You are running tpAnimals v"+ pdfFile.getVersion());
					sender.sendMessage("");
					
					// A version check runs only if update checking is enabled and the sender is an
					// operator or has the permission; it overwrites the shared update fields, and
					// when no update is found nothing beyond the running version is printed.
					if (Config.Update()) {
						
						if (sender.isOp() || sender.hasPermission("tpanimals.getlatestversion")) {
							
				    		Updater updater = new Updater(Main.plugin, "tpAnimals", this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
				    		
				            update = updater.getResult();
				            if (update == Updater.UpdateResult.UPDATE_AVAILABLE) {
				            	name = updater.getLatestVersionString();
				            	size = updater.getFileSize();
				            	version = updater.getLatestVersionString().substring(updater.getLatestVersionString().lastIndexOf('v') + 1);
				            
								sender.sendMessage(ChatColor.GRAY +"There is a new update available!");
								sender.sendMessage(ChatColor.GRAY +"File name: "+ name);
								sender.sendMessage(ChatColor.GRAY +"Latest Version: "+ version);
								sender.sendMessage(ChatColor.GRAY +"File size: "+ size);
								sender.sendMessage(ChatColor.RED +"Type '/tpanimals update' to update!");
				            	
				            } else if (updater.getResult() == Updater.UpdateResult.NO_UPDATE) {
				            	
				            }
							
						} else {
							sender.sendMessage(ChatColor.RED +"You do not have permissions to check for the latest version.");
						}
						
					} else {
						sender.sendMessage(ChatColor.RED +"You have disabled update checking in your configuration file.");
						sender.sendMessage(ChatColor.RED +"Therefore, tpAnimals cannot connect to BukkitDev to get the latest version.");
					}
					
					return true;
				} else if (args[0].equalsIgnoreCase("sendhome")) {
					
					// With no home name, sendhome lists the sender's Essentials homes instead of
					// sending anything; only players are accepted because the homes are looked up
					// for the sender.
					if (!Config.useEssentialsHomes()) {
						sender.sendMessage(ChatColor.RED +"This tpAnimals feature has been disabled.");
						return true;
					}
					
					if (sender instanceof Player) {
						List<String> homesList = getEssentialsPlugin().getUser(sender).getHomes();
						
				        if (homesList.size() == 0) {
				            sender.sendMessage(ChatColor.GREEN + "You do not have any homes!");
				            return true;
				        }
				        
						sender.sendMessage(ChatColor.GREEN +"Available home locations:");
				        for (String home : homesList) sender.sendMessage(ChatColor.GRAY + home);
				        // The usage example is built from the first home in the list, which is
				        // known to exist because an empty list returned above.
				        sender.sendMessage(ChatColor.DARK_GREEN +"Example: Type '/tpanimals sendhome "+ ChatColor.ITALIC + homesList.get(0) + ChatColor.RESET + ChatColor.DARK_GREEN +"'");
				        return true;
					} else {
						sender.sendMessage(ChatColor.RED +"You must be a player to execute this command!");
						return true;
					}
					
				}
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("sendhome")) {
					
					if (!Config.useEssentialsHomes()) {
						sender.sendMessage(ChatColor.RED +"This tpAnimals feature has been disabled.");
						return true;
					}
					
					if (!(sender instanceof Player)) {
						sender.sendMessage(ChatColor.RED +"Only players can execute this command!");
						return true;
					}
					
					// checkEntityMinor has already messaged the sender on failure, so a false
					// result just ends the command with true.
					if (checkEntityMinor(sender)) {
						
						String homeName = args[1];
						String entityName = getAnimalSelector().getPlayerSelectedEntityName(sender.getName());
						List<String> homesList = getEssentialsPlugin().getUser(sender).getHomes();
						
						// The home name must match an entry in the Essentials list exactly, so
						// "Farm" does not match "farm".
						if (!homesList.contains(homeName)) {
							sender.sendMessage(ChatColor.RED +"You don't have a home named, "+ homeName +".");
							sender.sendMessage(ChatColor.RED +"Home names are case sensitive. Type '/tpanimals sendhome'");
							return true;
						}
						
						Entity entity = getAnimalSelector().getPlayerSelectedEntity(sender.getName());
						
						// The lock is asked about the entity's UUID and the sender's name only
						// when useAnimalLock is on; a refusal stops the send before any cooldown
						// is recorded.
						if (Config.useAnimalLock()) {
							if (!getAnimalLock().canAccessEntity(entity.getUniqueId(), sender.getName())) {
								sender.sendMessage(ChatColor.RED +"This animal is locked by someone else.");
								sender.sendMessage(ChatColor.RED +"You cannot send this animal.");
								return true;
							}
						}
						
						Location homeLoc = null;
						try {
							// An exception from the home lookup, such as an unloaded world, is
							// printed and the animal stays where it is.
							homeLoc = getEssentialsPlugin().getUser(sender).getHome(homeName);
						} catch (Exception e) {
							e.printStackTrace();
							sender.sendMessage(ChatColor.RED +"Your home, "+ homeName +", cannot be reached.");
							return true;
						}
						
						getAnimalSelector().getPlayerSelectedEntity(sender.getName()).teleport(homeLoc);
						sender.sendMessage(ChatColor.GREEN +"Your "+ entityName +" has been sent to your home, "+ homeName +"!");
						
				    	// The cooldown starts only after a successful teleport: commandCooldown is
				    	// in seconds, so a value of 30 stores the current time plus 30,000 ms.
				    	long currentTime = new Date().getTime();
				    	currentTime += Config.commandCooldown() * 1000;
						commandCooldown.put(sender.getName(), currentTime);
						
						return true;
					}
					return true;
				} else if (args[0].equalsIgnoreCase("send")) {
					
					// checkEntity has already confirmed the target is online, so the player looked
					// up again by the same name is the one that was validated.
					if (checkEntity(sender,args[1])) {
						
						Player player = Bukkit.getPlayer(args[1]);
						String entityName = getAnimalSelector().getPlayerSelectedEntityName(sender.getName());
						Entity entity = getAnimalSelector().getPlayerSelectedEntity(sender.getName());
						
						if (Config.useAnimalLock()) {
							if (!getAnimalLock().canAccessEntity(entity.getUniqueId(), sender.getName())) {
								sender.sendMessage(ChatColor.RED +"This animal is locked by someone else.");
								sender.sendMessage(ChatColor.RED +"You cannot send this animal.");
								return true;
							}
						}
						
						
						getAnimalSelector().getPlayerSelectedEntity(sender.getName()).teleport(player);
						sender.sendMessage(ChatColor.GREEN +"Your "+ entityName +" has been sent to "+ player.getName() +"!");
						// Both sides are told: the sender gets a confirmation and the receiving
						// player learns who sent which creature.
						player.sendMessage(ChatColor.GREEN + sender.getName() +" has sent you a "+ entityName +"!");
						
				    	long currentTime = new Date().getTime();
				    	currentTime += Config.commandCooldown() * 1000;
						commandCooldown.put(sender.getName(), currentTime);
						
						return true;
					}
					return true;
				}
			}
		} else {
			return false;
		}

		// Reached for one- or two-argument calls whose subcommand matches none of the branches
		// above.
		return false;

	}	
	
}
