// Stand-in for the Bukkit API's org.bukkit.block.Block: a block at a height.
package org.bukkit.block;

import org.bukkit.Location;

public class Block {
	private final Location location;

	public Block(int y) {
		location = new Location(y);
	}

	public Location getLocation() {
		return location;
	}
}
