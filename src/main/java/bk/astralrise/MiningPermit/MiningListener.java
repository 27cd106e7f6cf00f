package bk.astralrise.MiningPermit;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class MiningListener implements Listener {
	MiningPermit plugin;
	public MiningListener(MiningPermit plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Checks run in order: ops, then permit holders, then depth. Only a non-op without a permit
	 * below the layer is cancelled. Every other branch sets cancelled to false; an event that an
	 * earlier listener cancelled is skipped, so its cancel stands.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		String playerName = player.getName();
		// With the default MiningLayer 30, breaking at Y 29 is refused and Y 30 is allowed.
		double permitlevel = plugin.getConfig().getDouble("MiningPermit.MiningLayer");
		int position = event.getBlock().getLocation().getBlockY();
				if(player.isOp()) {
					event.setCancelled(false);
				} else  			
				if(plugin.activeMiners.contains(playerName)){			
						event.setCancelled(false);
				} else 	if(position < permitlevel) {
							event.getPlayer().sendMessage(ChatColor.RED + "You are not permitted to Mine Here. Please buy a permit");
							event.setCancelled(true);
				} else {
							event.setCancelled(false);
				}		
	} 
	
	/**
	 * Placing follows the same rules and depth limit as breaking.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onBlockPlace(BlockPlaceEvent event) {
		Player player = event.getPlayer();
		String playerName = player.getName();
		double permitlevel = plugin.getConfig().getDouble("MiningPermit.MiningLayer");
		int position = event.getBlock().getLocation().getBlockY();
				if(player.isOp()) {
					event.setCancelled(false);
				} else 
				if(plugin.activeMiners.contains(playerName)) {					
						event.setCancelled(false);
				} else 	if(position < permitlevel) {
							event.getPlayer().sendMessage(ChatColor.RED + "You are not permitted to build Here. Please buy a permit");
							event.setCancelled(true);
				} else {
							event.setCancelled(false);
				}
	}
}
