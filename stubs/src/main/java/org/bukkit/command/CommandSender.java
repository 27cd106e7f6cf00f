// Stand-in for the Bukkit API's org.bukkit.command.CommandSender: the console, or a player.
// Each message it receives is printed as "[NAME] message".
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
	private final String name;
	private final PrintStream out;
	private boolean op;

	public CommandSender(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}
}
