package pl.zalrora.unstablesmp;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Keeps each player's Fast Regen flag in their player data, saved on every change, so it survives
 * a restart. Adds a passive heal and doubles food gained from eating.
 */
public class FastRegenManager implements Listener {
    
    private final UnstableSMP plugin;
    private final PlayerDataManager dataManager;
    
    public FastRegenManager(UnstableSMP plugin, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }
    
    public void addFastRegen(Player player) {
        set(player.getUniqueId(), true);
    }
    
    public void removeFastRegen(Player player) {
        set(player.getUniqueId(), false);
    }
    
    private void set(UUID uuid, boolean value) {
        dataManager.get(uuid).fastRegen = value;
        dataManager.save(uuid);
    }
    
    public boolean hasFastRegen(Player player) {
        return hasFastRegen(player.getUniqueId());
    }
    
    public boolean hasFastRegen(UUID uuid) {
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        return data != null && data.fastRegen;
    }
    
    public void startRegenTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Only online players who have the flag are healed; offline holders keep it and
            // resume healing when they rejoin.
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!hasFastRegen(player)) {
                    continue;
                }
                
                // When food >= 18 (9 drumsticks) with saturation > 0, heal 1 HP per second
                if (player.getFoodLevel() >= 18 && player.getSaturation() > 0) {
                    // Missing max-health attribute would throw here; players normally have one.
                    double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                    if (player.getHealth() < maxHealth) {
                        // Heal 1 HP (half a heart)
                        player.setHealth(Math.min(player.getHealth() + 1.0, maxHealth));
                    }
                }
            }
        }, 20L, 20L); // Run every second
    }
    
    // 2x food and saturation gained from eating
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        
        if (!hasFastRegen(player)) {
            return;
        }
        
        // The player's current level is still the old value, because the event has not been
        // applied yet.
        int oldFoodLevel = player.getFoodLevel();
        int newFoodLevel = event.getFoodLevel();
        
        // Only gains are boosted; hunger loss and no-change events pass through untouched.
        if (newFoodLevel <= oldFoodLevel) {
            return;
        }
        
        int foodGained = newFoodLevel - oldFoodLevel;
        
        // The gain is doubled and capped at the vanilla maximum of 20, e.g. 14 plus a gain of 4
        // becomes 20 rather than 22.
        int boostedFoodLevel = Math.min(oldFoodLevel + (foodGained * 2), 20);
        event.setFoodLevel(boostedFoodLevel);
        
        // Manually boost saturation after the event
        float oldSaturation = player.getSaturation();
        // Saturation is applied after the event, so it is compared one tick later and the gain is
        // added once more.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            
            float newSaturation = player.getSaturation();
            float saturationGained = newSaturation - oldSaturation;
            
            if (saturationGained > 0) {
                // Saturation is capped at the current food level, matching vanilla's rule that
                // saturation never exceeds hunger.
                float boostedSaturation = Math.min(newSaturation + saturationGained, player.getFoodLevel());
                player.setSaturation(boostedSaturation);
            }
        }, 1L);
    }
}
