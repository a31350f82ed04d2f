/*
 * Lowers view, send and simulation distances for non-operator players to the configured values.
 * The join handler does nothing when optimization is disabled or the player is an operator, and
 * otherwise schedules applyOptimization 20 ticks after join. applyOptimizationToAll reapplies the
 * settings to every online player.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class OptimizationManager implements Listener {

    private final UnstableSMP plugin;
    private final ConfigManager configManager;

    public OptimizationManager(UnstableSMP plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!configManager.isOptimizationEnabled()) return;
        if (player.isOp()) return; // OP's keep default distances
        Bukkit.getScheduler().runTaskLater(plugin, () -> applyOptimization(player), 20L);
    }

    public void applyOptimization(Player player) {
        // Operators are reset here even though the join handler skips them, which matters when
        // this is reached through applyOptimizationToAll.
        if (player.isOp()) {
            // Return to default (server-side default distances)
            player.setViewDistance(-1);
            player.setSendViewDistance(-1);
            player.setSimulationDistance(-1);
            return;
        }
        int viewDist = configManager.getOptimizationViewDistance();
        int simDist = configManager.getOptimizationSimulationDistance();
        // The configured view distance is used for both the view distance and the send distance.
        player.setViewDistance(viewDist);
        player.setSendViewDistance(viewDist);
        player.setSimulationDistance(simDist);
    }

    /**
     * This does not check isOptimizationEnabled, so it applies the configured distances whatever
     * that setting is.
     */
    public void applyOptimizationToAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            applyOptimization(player);
        }
    }
}
