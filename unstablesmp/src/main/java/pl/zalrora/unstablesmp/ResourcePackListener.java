/*
 * On join, schedules a one-shot task that sends the configured pack URL with the prompt and the
 * required flag. Status events later kick the player on a decline or a failed download when the
 * pack is required. Scheduled tasks are tracked in pending so shutdown can cancel any that have
 * not yet run.
 */
package pl.zalrora.unstablesmp;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sends the configured resource pack 20 ticks after join and, when the pack is required, kicks a
 * player who declines it or fails to download it.
 */
public final class ResourcePackListener implements Listener {
    private final UnstableSMP plugin;
    private final ConfigManager configManager;
    /**
     * Holds tasks that are scheduled but not yet run; each task removes itself when it fires.
     */
    private final List<BukkitTask> pending = new ArrayList<>();

    public ResourcePackListener(UnstableSMP plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        String url = plugin.getConfig().getString("resource-pack.url", "");
        // Nothing is scheduled when the feature is off or the URL is missing or blank.
        if (!configManager.isResourcePackEnabled() || url == null || url.isBlank()) return;
        Player player = event.getPlayer();
        // The one-element array lets the lambda refer to its own task, which is only known once
        // runTaskLater returns. By the time the task runs, 20 ticks later, the slot is filled.
        BukkitTask[] task = new BukkitTask[1];
        task[0] = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pending.remove(task[0]);
            // The player may have left during the 20-tick delay.
            if (player.isOnline()) {
                player.setResourcePack(url, null, configManager.getResourcePackPrompt(), configManager.isResourcePackRequired());
            }
        }, 20L);
        pending.add(task[0]);
    }

    @EventHandler
    public void onStatus(PlayerResourcePackStatusEvent event) {
        // The required setting is read when the status arrives, not when the pack was sent.
        if (!configManager.isResourcePackRequired()) return;
        PlayerResourcePackStatusEvent.Status status = event.getStatus();
        if (status == PlayerResourcePackStatusEvent.Status.DECLINED || status == PlayerResourcePackStatusEvent.Status.FAILED_DOWNLOAD) {
            // The prompt text doubles as the kick message.
            event.getPlayer().kickPlayer(configManager.getResourcePackPrompt());
        }
    }

    public void shutdown() {
        for (BukkitTask task : pending) task.cancel();
        pending.clear();
    }
}
