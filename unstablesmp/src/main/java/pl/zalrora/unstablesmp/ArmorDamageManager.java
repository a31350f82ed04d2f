/*
 * Multiplies armor durability loss for players recently hit by another player. A hit from a player
 * or a player-shot projectile opens a 500 ms window in recentPlayerHits. Armor damage inside that
 * window is scaled by the configured multiplier. Both steps skip protected players, and the
 * enabled flag is checked only when a window is opened.
 */
package pl.zalrora.unstablesmp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;

public final class ArmorDamageManager implements Listener {
    private final UnstableSMP plugin;
    // Expiry time of the window in which armor damage counts as caused by a player hit
    private final Map<UUID, Long> recentPlayerHits = new HashMap<>();

    public ArmorDamageManager(UnstableSMP plugin, AntiArmorBreakManager antiArmorBreakManager) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority with ignoreCancelled means only hits that actually went through open a
     * window.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerHit(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim) || !isPlayerAttack(event)) return;
        if (!plugin.getConfig().getBoolean("armor-damage-multiplier.enabled", false)) return;
        if (isProtected(victim)) return;
        recentPlayerHits.put(victim.getUniqueId(), System.currentTimeMillis() + 500L);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onArmorDamage(PlayerItemDamageEvent event) {
        Player player = event.getPlayer();
        Long expiresAt = recentPlayerHits.get(player.getUniqueId());
        // Expired or missing entries are removed here, so each player keeps at most one entry
        // until their next item damage after it expires.
        if (expiresAt == null || expiresAt < System.currentTimeMillis()) {
            recentPlayerHits.remove(player.getUniqueId());
            return;
        }
        if (!AntiArmorBreakManager.isArmor(event.getItem().getType()) || isProtected(player)) return;
        // Multipliers below 1 are raised to 1, so armor never takes less than its normal damage.
        double multiplier = Math.max(1.0, plugin.getConfig().getDouble("armor-damage-multiplier.multiplier", 2.0));
        // Rounds up and never lowers damage; for example, base 3 with multiplier 1.5 gives
        // ceil(4.5) = 5.
        event.setDamage(Math.max(event.getDamage(), (int) Math.ceil(event.getDamage() * multiplier)));
    }

    private boolean isPlayerAttack(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) return true;
        return event.getDamager() instanceof Projectile projectile && projectile.getShooter() instanceof Player;
    }

    /**
     * The bypass or admin permission always protects. Otherwise operators and non-operators are
     * affected according to their config flags, and creative or spectator players are exempt
     * unless those ignore flags are turned off.
     */
    private boolean isProtected(Player player) {
        if (player.hasPermission("unstablesmp.armordamage.bypass")) return true;
        if (player.hasPermission("unstablesmp.admin")) return true;
        if (player.isOp() && !plugin.getConfig().getBoolean("armor-damage-multiplier.affect-operators", false)) return true;
        if (!player.isOp() && !plugin.getConfig().getBoolean("armor-damage-multiplier.affect-non-operators", true)) return true;
        if (player.getGameMode() == GameMode.CREATIVE && plugin.getConfig().getBoolean("armor-damage-multiplier.ignore-creative-mode", true)) return true;
        return player.getGameMode() == GameMode.SPECTATOR && plugin.getConfig().getBoolean("armor-damage-multiplier.ignore-spectator-mode", true);
    }
}
