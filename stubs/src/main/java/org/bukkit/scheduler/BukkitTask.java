// Stand-in of the Bukkit API interface org.bukkit.scheduler.BukkitTask (only the members used here).
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
