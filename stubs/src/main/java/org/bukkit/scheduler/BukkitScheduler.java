// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitScheduler: runs delayed tasks on a
// background thread, one tick being 50 ms.
package org.bukkit.scheduler;

import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Timer timer = new Timer("Scheduler", true);
	private int lastId;

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, final Runnable task, long delay) {
		timer.schedule(new TimerTask() {
			public void run() {
				task.run();
			}
		}, delay * 50);
		return ++lastId;
	}

	public void cancelTasks(JavaPlugin plugin) {
		timer.cancel();
	}
}
