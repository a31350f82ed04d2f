/*
 * Runs a repeating server-thread task that, while nickname randomizing is enabled, gives each
 * online non-operator a random nickname through RandomNickManager.assign.
 */
package pl.zalrora.unstablesmp;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public final class RandomizerManager {
    private final UnstableSMP plugin;
    private final ConfigManager config;
    private BukkitTask task;

    public RandomizerManager(UnstableSMP plugin, NicknameManager ignored, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void startRandomizer() {
        // Stopping first keeps repeated starts from stacking timers.
        stopRandomizer();
        // Seconds converted to ticks, at least one second; 300 becomes 6000 ticks.
        long interval = Math.max(1, config.getRandomizerInterval()) * 20L;
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Checked on every run, so toggling takes effect without restarting the task.
            if (!config.isRandomizerNickEnabled()) return;
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!player.isOp()) plugin.getRandomNickManager().assign(player, "automatic-randomizer");
            }
        }, interval, interval);
    }

    public void stopRandomizer() {
        if (task != null) { task.cancel(); task = null; }
    }

    public void setRandomNicknames(List<String> ignored) {
        plugin.getLogger().warning("setRandomNicknames is obsolete; edit random-nicks.txt and reload it.");
    }

    public List<String> getRandomNicknames() { return List.of(); }
}
