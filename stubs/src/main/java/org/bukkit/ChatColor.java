// Stand-in for the Bukkit API's org.bukkit.ChatColor: the colours used, written as their colour codes.
package org.bukkit;

public enum ChatColor {
	RED('c'), GREEN('a'), BLUE('9');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
