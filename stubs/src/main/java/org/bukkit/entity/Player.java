// Stand-in for the Bukkit API's org.bukkit.entity.Player: an online player on the stand-in server.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
	private final Server server;

	public Player(String name, Server server, PrintStream out) {
		super(name, out);
		this.server = server;
	}

	public Server getServer() {
		return server;
	}
}
