/*
 * Cancels damage to any player whose stored immortality flag, read through ImmortalManager, is
 * set.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Cancels every kind of damage to an immortal player.
 */
public final class ImmortalListener implements Listener {
    private final ImmortalManager immortalManager;

    public ImmortalListener(ImmortalManager immortalManager) {
        this.immortalManager = immortalManager;
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // Non-player entities are ignored, and ignoreCancelled skips events another listener has
        // already cancelled.
        if (event.getEntity() instanceof Player player && immortalManager.isImmortal(player)) {
            event.setCancelled(true);
        }
    }
}
