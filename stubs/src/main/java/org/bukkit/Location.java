// Stand-in for the Bukkit API's org.bukkit.Location: only the height is kept.
package org.bukkit;

public class Location {
	private final int y;

	public Location(int y) {
		this.y = y;
	}

	public int getBlockY() {
		return y;
	}
}
