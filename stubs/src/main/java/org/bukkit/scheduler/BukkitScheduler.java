// Stand-in for the Bukkit server API (not the real server): only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks run on the main thread as its ticks come; async tasks run at once on other threads. */
public class BukkitScheduler {
	private final ExecutorService async = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "Server async task");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Object[]> later = new ArrayList<>();
	private long ticks;

	public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		async.execute(task);
	}

	public synchronized void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		later.add(new Object[] { ticks + Math.max(1, delay), task });
	}

	public long currentTick() {
		return ticks;
	}

	/** Called by the main thread once a tick: runs the sync tasks that are due. */
	public void tick() {
		List<Runnable> due = new ArrayList<>();
		synchronized (this) {
			ticks++;
			for (Iterator<Object[]> it = later.iterator(); it.hasNext();) {
				Object[] task = it.next();
				if ((Long) task[0] <= ticks) {
					due.add((Runnable) task[1]);
					it.remove();
				}
			}
		}
		for (Runnable task : due) {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		async.shutdownNow();
	}
}
