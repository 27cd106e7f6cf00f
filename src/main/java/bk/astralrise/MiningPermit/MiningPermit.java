/*
 * Sells time-limited mining permits through the Vault economy and permission services;
 * MiningListener enforces them by reading the shared activeMiners list on each block break and
 * place. onEnable registers that listener, writes config defaults and looks up the Vault
 * providers, which must be done before any command runs, since onCommand uses both services
 * directly. onCommand handles buypermit, givepermit, takepermit, banpermit and unbanpermit:
 * commands add or remove names in activeMiners, and delayed expiry tasks remove them later from
 * the scheduler's thread. A ban is the permission node miningpermit.no, which buypermit refuses
 * and unbanpermit removes.
 */
package bk.astralrise.MiningPermit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MiningPermit extends JavaPlugin{
	/**
	 * Holds the id of the most recently scheduled expiry task; each buy or give overwrites it, so
	 * only the latest task's id is kept.
	 */
	public static int tid = 0;
	public static long interval = 10;
	/**
	 * Set by setupEconomy and setupPermissions; stays null if no Vault provider is registered.
	 */
	public static Economy economy = null;
	public static Permission permission = null;
	
	private Logger log = Logger.getLogger("Minecraft");	
	/**
	 * Built at field initialisation with this plugin; it only receives events once onEnable
	 * registers it.
	 */
	private MiningListener miningListener = new MiningListener(this);
	
	/**
	 * Permits are keyed by player name. Every add is preceded by a contains check, so a name
	 * appears at most once. Synchronized, as expiry tasks remove names from the scheduler's thread.
	 */
	public List<String> activeMiners = Collections.synchronizedList(new ArrayList<String>());
	
	
	/**
	 * Asks the server's services manager for the registered Economy provider and reports whether
	 * one was found; onEnable ignores the result.
	 */
	private boolean setupEconomy(){
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return (economy != null);
    }
	/**
	 * Same lookup as setupEconomy, for the Permission service.
	 */
	private boolean setupPermissions(){
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
	@Override
	public void onDisable() {
		LogMessage("Disabled.");
		
	}

	@Override
	public void onEnable() {
		// Registered first, so depth checks are active as soon as the plugin is enabled.
		getServer().getPluginManager().registerEvents(miningListener, this);
		LogMessage("Enabled.");
		
	      FileConfiguration config = getConfig();
		config.options().header("MiningLayer = layer below which you cant mine without a permit.\nThis works from bedrock as layer 0 upwards.\nExpiresIn = the amount of time in server ticks the permit lasts for.\nEvery 20 server ticks = 1 second.");
		// Defaults: with layer 30, any block at Y 0 to 29 needs a permit; 20000 ticks at 20 per
		// second gives a permit of 1000 seconds, about 16.7 minutes.
		config.addDefault("MiningPermit.MiningLayer", 30);
		config.addDefault("MiningPermit.PermitCost", 500);
		config.addDefault("MiningPermit.ExpiresIn", 20000);
		
		setupEconomy();
		setupPermissions();
		// copyDefaults makes saveConfig write any keys missing from the file while keeping values
		// already there.
		config.options().copyDefaults(true);
		this.saveConfig();
	}
	
	/**
	 * Prefixes each line with the plugin's name and version, e.g. "MiningPermit 1.0: Enabled."
	 * when the description carries those values.
	 */
	public void LogMessage(String msg) {
	      PluginDescriptionFile pdFile = this.getDescription();
	      this.log.info(pdFile.getName() + " " + pdFile.getVersion() + ": " + msg);
	    }
	
	/**
	 * Each block handles one command name. Every branch returns true except the "you do not have
	 * permission" ones, which fall through to return false, so Bukkit also shows the usage text, and
	 * a missing or offline <player>.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	       //Command for a player to buy a mining permit lasting ExpiresIn ticks
			if(cmd.getName().equalsIgnoreCase("buypermit")) { 
				// The console has no balance or position, so it only gets a log line; returning
				// true suppresses the usage text.
				if (!(sender instanceof Player)) {
		            LogMessage("The/buypermit command can only be used in game.");
		            return true;
		        }
				Player player = (Player) sender;
				String playerName = player.getName();
				double playerBalance = this.economy.getBalance(player.getName());
		        // The single | evaluates both has calls but gives the same result as ||; the admin
		        // node also grants buying.
		        if((permission.has(sender, "miningpermit.buy")) | (permission.has(sender, "miningpermit.admin"))) {
		        	// The ban node overrides buy and admin, so a banned player is refused even
		        	// with both.
		        	if(permission.has(sender, "miningpermit.no")) {
		        		sender.sendMessage(ChatColor.RED + "You are not allowed to buy mining permits");
		        		return true;
		        	} else
		        	if(activeMiners.contains(playerName)) {
		        			player.sendMessage(ChatColor.RED + "You already have a permit is already enabled.");
		        			return true;
		        	} else {
        			double permitCost = this.getConfig().getDouble("MiningPermit.PermitCost");        			
        			// Strict comparison: with cost 500, a balance of 499.99 is refused and exactly
        			// 500 is accepted.
        			if (playerBalance < permitCost) {
	                    player.sendMessage(ChatColor.RED + "You do not have enough money to buy a permit.");
	                    return true;
		        	} else {
		        		// Money is taken before the name is added, and the listener lets the
		        		// player through as soon as the name is in the list.
		        		economy.withdrawPlayer(playerName, permitCost);
		        		activeMiners.add(playerName);
		        		player.sendMessage(ChatColor.GREEN + "You have bought a permit!!");
		        		// Read as an int and widened to the tick delay; 20000 here means expiry
		        		// 1000 seconds later.
		        		long time = this.getConfig().getInt("MiningPermit.ExpiresIn");
		        		// The task runs asynchronously, off the main thread; its remove goes
		        		// through the synchronized list.
		        		tid = Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
				            public void run() {
				            	// Removes by the captured player's name, so the list entry for
				            	// that name is dropped whether or not the player is still online.
				            	activeMiners.remove(player.getName());
				            		player.sendMessage(ChatColor.RED + "Your permit has expired.");
				            }},
				            time); 
		        		return true;
		        	}	
	        	}
		        	
		        } else {	
		        	// No return here: control falls to the shared check below, which returns false
		        	// when no argument is given, so the usage is shown too.
		        	sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
		        }
		    }
			
			// The other commands are run in game on an online <player>; a missing or offline one shows the usage.
			if(!(sender instanceof Player)) {
				// The command name is inserted, so one message serves every remaining command.
				LogMessage("The /" + cmd.getName() + " command can only be used in game.");
				return true;
			} else if(args.length == 0 || getServer().getPlayer(args[0]) == null) {
				// false makes Bukkit print the command's usage; after this point args[0] names an
				// online player, so the target lookups below are never null.
				return false;
			}
			
			//Here is the /givepermit <player> command
			if(cmd.getName().equalsIgnoreCase("givepermit")) {
				Player player = (Player) sender;
				Player target = player.getServer().getPlayer(args[0]);
				double permitCost = this.getConfig().getDouble("MiningPermit.PermitCost");
				String playerName = player.getName();
	        	String targetName = target.getName(); 
	        	// The sender's balance is read for every branch but used only where a non-op pays.
	        	double playerBalance = this.economy.getBalance(player.getName());
				// Ops grant a permit for free; no money is withdrawn.
				if(sender.isOp()) {
					if(activeMiners.contains(targetName)) { //If the player (target) is already active
		        		player.sendMessage(ChatColor.RED + "This player already has a mining permit.");
		        		return true;
		        	} else {
		        		activeMiners.add(targetName);
		        		player.sendMessage(ChatColor.GREEN + "You have sent a permit!!");
		        		target.sendMessage(ChatColor.GREEN + "Someone has bought you a mining permit !!!");
		        		long time = this.getConfig().getInt("MiningPermit.ExpiresIn");
		        		tid = Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
				            public void run() {
				            	activeMiners.remove(target.getName());
				            		target.sendMessage(ChatColor.RED + "Your permit has expired.");
				            }},
				            time); 
		        		return true;
		        	}
				} else if((permission.has(sender, "miningpermit.give")) | (permission.has(sender, "miningpermit.admin"))) {
					// Here the ban node is checked on the sender, not on the target.
					if(permission.has(sender, "miningpermit.no")) {
						sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
		        		return true;
					} else
					if(activeMiners.contains(targetName)) { //If the player (target) is already active
		        		player.sendMessage(ChatColor.RED + "This player already has a mining permit.");
		        		return true;
		        	} else 	
		        		if (playerBalance < permitCost) { //If player doesnt have enough cash
		        			player.sendMessage(ChatColor.RED + "You do not have enough money to buy a permit.");
		        			return true;
		        	} else { 
		        		economy.withdrawPlayer(playerName, permitCost);		        	
		        		activeMiners.add(targetName);
		        		player.sendMessage(ChatColor.GREEN + "You have sent a permit!!");
		        		target.sendMessage(ChatColor.GREEN + "Someone has bought you a mining permit !!!");
		        		long time = this.getConfig().getInt("MiningPermit.ExpiresIn");
		        		// Same expiry as buypermit, keyed on the target's name and messaging the
		        		// target.
		        		tid = Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable() {
				            public void run() {
				            	activeMiners.remove(target.getName());
				            		target.sendMessage(ChatColor.RED + "Your permit has expired.");
				            }},
				            time); 
		        		return true;
		        	}
				} else {
					sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
				}
			}
			
			//Here is the /takepermit <player> command
			if(cmd.getName().equalsIgnoreCase("takepermit")) {
				Player player = (Player) sender;			
				Player target = player.getServer().getPlayer(args[0]);
				String targetName = target.getName();
				// Ops and holders of take or admin reach the same outcome; removing the name
				// revokes access at once, with no refund and no change to the pending expiry task.
				if(sender.isOp()) {
			        if(!(activeMiners.contains(targetName))) {
			        	sender.sendMessage(ChatColor.RED + "That player does not have a mining permit to take!!!");
			        	return true;
			        } else {
			        	activeMiners.remove(targetName); 
			        	sender.sendMessage(ChatColor.BLUE + "The players mining permit has been revoked.");
			        	target.sendMessage(ChatColor.RED + "Your current mining permit has been revoked.");
			        	return true;
			        	}		        
			     } else if((permission.has(sender, "miningpermit.take")) | (permission.has(sender, "miningpermit.admin"))) { 
					if(activeMiners.contains(targetName)) { //If remove player from activeminers, the permit is revoked
			        	activeMiners.remove(targetName); 
			        	sender.sendMessage(ChatColor.BLUE + "The players mining permit has been revoked.");
			        	target.sendMessage(ChatColor.RED + "Your current mining permit has been revoked.");
			        	return true;
			        } else {
			        	sender.sendMessage(ChatColor.RED + "That player does not have a mining permit to take!!!");
			        	return true;
			        }		        
			     } else {
			        	sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
				}
			}
			
			//Here is the /banpermit <player> command
				if(cmd.getName().equalsIgnoreCase("banpermit")) {
					Player player = (Player) sender;			
					Player target = player.getServer().getPlayer(args[0]);
					String targetName = target.getName();
					// Both op branches grant the ban node; an active permit is revoked first, so
					// the player loses access now and cannot buy again.
					if(sender.isOp()) {
				        if(!(activeMiners.contains(targetName))) { 
				        	sender.sendMessage(ChatColor.RED + "The player has been banned from buying mining permits");
				        	target.sendMessage(ChatColor.RED + "You are now banned from buying mining permits.");
				        	// Granting miningpermit.no through Vault is what makes buypermit
				        	// refuse this player later.
				        	permission.playerAdd(target, "miningpermit.no");
				        	return true;
				        } else {
				        	activeMiners.remove(targetName); 
				        	sender.sendMessage(ChatColor.BLUE + "The players mining permit has been revoked.");
				        	sender.sendMessage(ChatColor.RED + "The player has been banned from buying mining permits");
				        	target.sendMessage(ChatColor.RED + "Your mining permit has been revoked and you are now banned from buying mining permits.");
				        	permission.playerAdd(target, "miningpermit.no");
				        	return true;
				        	}		        
				     } else
				     if((permission.has(sender, "miningpermit.ban")) | (permission.has(sender, "miningpermit.admin"))) { 
						if(activeMiners.contains(targetName)) { //If remove player from activeminers, the permit is revoked
				        	activeMiners.remove(targetName); 
				        	sender.sendMessage(ChatColor.BLUE + "The players mining permit has been revoked.");
				        	sender.sendMessage(ChatColor.RED + "The player has been banned from buying mining permits");
				        	target.sendMessage(ChatColor.RED + "Your mining permit has been revoked and you are now banned from buying mining permits.");
				        	permission.playerAdd(target, "miningpermit.no");
				        	return true;
				        } else {
				        	sender.sendMessage(ChatColor.RED + "The player has been banned from buying mining permits");
				        	target.sendMessage(ChatColor.RED + "You are now banned from buying mining permits.");
				        	permission.playerAdd(target, "miningpermit.no");
				        	return true;
				        }		        
				     } else {
				        	sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
					}
		    }
				
				if(cmd.getName().equalsIgnoreCase("unbanpermit")) {
					Player player = (Player) sender;			
					Player target = player.getServer().getPlayer(args[0]);
					if(sender.isOp()) {
						// Only a player who currently has the ban node can be unbanned; otherwise
						// the sender is told and nothing changes.
						if(!(permission.has(target, "miningpermit.no"))) { 
	        				sender.sendMessage(ChatColor.RED + "That player wasnt banned from buying miningpermits!");
	        				return true;
	        			} else {
				            // Removing the node restores buying; it does not restore a permit
				            // revoked by the ban.
				            permission.playerRemove(target, "miningpermit.no");
				            sender.sendMessage(ChatColor.GREEN + "That player can now buy mining permits!!!");
				            return true;
	        			}
	        		}
		        	else if((permission.has(sender, "miningpermit.unban")) | (permission.has(sender, "miningpermit.admin"))) {
		        		if(!(permission.has(target, "miningpermit.no"))) { 
		        			sender.sendMessage(ChatColor.RED + "That player wasnt banned from buying miningpermits!");
		        			return true;
	        			} else {
		        			permission.playerRemove(target, "miningpermit.no");
			        		sender.sendMessage(ChatColor.GREEN + "That player can now buy mining permits!!!");
			        		return true;
	        			}
	        		}
					else {
	        			sender.sendMessage(ChatColor.RED + "you do not have permission to do this.");
	        		}
				}return false;
	        
		}
}
