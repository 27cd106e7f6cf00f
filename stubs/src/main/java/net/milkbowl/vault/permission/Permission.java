// Stand-in for Vault's Permission, in place of a permission plug-in: nodes in memory by player name.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permission {
	private final Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();

	public boolean has(CommandSender sender, String node) {
		return nodesOf(sender).contains(node);
	}

	public boolean playerAdd(Player player, String node) {
		return nodesOf(player).add(node);
	}

	public boolean playerRemove(Player player, String node) {
		return nodesOf(player).remove(node);
	}

	private Set<String> nodesOf(CommandSender sender) {
		return nodes.computeIfAbsent(sender.getName(), name -> new HashSet<String>());
	}
}
