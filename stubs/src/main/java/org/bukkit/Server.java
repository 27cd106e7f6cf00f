// Stand-in for a Minecraft server running this one plug-in from a console; its lines are in README.md.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Logger log = Logger.getLogger("Minecraft");
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Economy economy = new Economy();
	private final Permission permission = new Permission();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final CommandSender console;
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		new Server(new File("plugins"), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	public Server(File pluginsFolder, final PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		console = new CommandSender("CONSOLE", out);
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage() + (record.getThrown() == null ? "" : ": " + record.getThrown()));
			}
			public void flush() {
			}
			public void close() {
			}
		});
		// Each new Server replaces the one before, which the stub's Bukkit.setServer allows;
		// Bukkit itself throws once a server has been set.
		Bukkit.setServer(this);
		description = new PluginDescriptionFile(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		servicesManager.register(Economy.class, economy);
		servicesManager.register(Permission.class, permission);
		plugin.onEnable();
	}

	public void run(BufferedReader in) throws IOException {
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
				case "":
					break;
				case "join":
					players.put(words[1], new Player(words[1], this, out));
					economy.depositPlayer(words[1], words.length > 2 ? Double.parseDouble(words[2]) : 0);
					break;
				case "op":
					getPlayer(words[1]).setOp(true);
					break;
				case "perm":
					permission.playerAdd(getPlayer(words[1]), words[2]);
					break;
				case "break":
				case "place":
					Block block = new Block(Integer.parseInt(words[2]));
					BlockEvent event = words[0].equals("break") ? new BlockBreakEvent(getPlayer(words[1]), block) : new BlockPlaceEvent(getPlayer(words[1]), block);
					pluginManager.callEvent(event);
					out.println(line.trim() + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
					break;
				case "balance":
					out.println(words[1] + " has " + economy.getBalance(words[1]));
					break;
				case "wait":
					Thread.sleep(Long.parseLong(words[1]) * 50);
					break;
				default:
					if (words[0].startsWith("/")) {
						command(console, words, 0);
					} else if (words.length > 1 && words[1].startsWith("/")) {
						command(getPlayer(words[0]), words, 1);
					} else {
						out.println("Unknown line: " + line);
					}
				}
			} catch (Exception e) {
				log.log(Level.WARNING, "Could not do '" + line.trim() + "'", e);
			}
		}
		plugin.onDisable();
		scheduler.cancelTasks(plugin);
	}

	/** A command that plugin.yml lists goes to the plug-in; when it returns false the sender gets its usage. */
	private void command(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1).toLowerCase();
		Map<String, Object> command = description.getCommands().get(label);
		if (command == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		try {
			if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, at + 1, words.length))) {
				sender.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
			}
		} catch (RuntimeException e) {
			log.log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + description.getName(), e);
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
	}

	/**
	 * Only an exact name finds a player here, unlike Bukkit, whose getPlayer also matches a
	 * case-insensitive prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
