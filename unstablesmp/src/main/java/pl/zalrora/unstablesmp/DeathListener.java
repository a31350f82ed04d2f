/*
 * On each player death, resets the player's nickname and skin through the plugin's nickname
 * manager. It then applies up to three config-gated effects in order: saving the inventory instead
 * of dropping it, playing a sound to nearby players in the same world, and, for players without a
 * bypass, recording a death ban and kicking them on a later tick.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {
    
    private final UnstableSMP plugin;
    private final ConfigManager configManager;
    private final DeathBanBypassManager bypassManager;
    private final DeathBanManager deathBanManager;
    private final InventoryKeeper inventoryKeeper;
    
    public DeathListener(UnstableSMP plugin, ConfigManager configManager, DeathBanBypassManager bypassManager, DeathBanManager deathBanManager, InventoryKeeper inventoryKeeper) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.bypassManager = bypassManager;
        this.deathBanManager = deathBanManager;
        this.inventoryKeeper = inventoryKeeper;
    }
    
    /**
     * MONITOR runs after all other priorities, and ignoreCancelled skips deaths that another
     * handler cancelled, so none of this happens for those.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Location deathLocation = player.getLocation();
        
        plugin.getNicknameManager().resetNickname(player);
        plugin.getNicknameManager().resetSkin(player);
        
        // Save inventory if keep-inventory is enabled; the drops are cleared so the items are kept,
        // not doubled
        if (configManager.isKeepInventoryEnabled()) {
            inventoryKeeper.saveInventory(player);
            event.getDrops().clear();
        }
        
        // Configurable death sound for nearby players
        if (configManager.isDeathSoundEnabled()) {
            int distance = configManager.getDeathSoundDistance();
            Sound sound = configManager.getDeathSound();
            
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Location.distance throws for points in different worlds, so players in other
                // worlds are filtered out first.
                if (online.getWorld().equals(player.getWorld())) {
                    double dist = online.getLocation().distance(deathLocation);
                    // The bound is inclusive: with a distance of 16, a player exactly 16.0 blocks
                    // away still hears it. The sound plays at the hearer's own location, so its
                    // volume does not fall off with distance.
                    if (dist <= distance) {
                        online.playSound(online.getLocation(), sound, 1f, 1f);
                    }
                }
            }
        }
        
        if (configManager.isDeathBanEnabled() && !bypassManager.hasBypass(player.getUniqueId())) {
            String reason = configManager.getDeathBanReason();
            
            // Stored in player data, so the login refusal, its expiry, /deathban and /pardon see it; a
            // bypass holder is never banned.
            deathBanManager.ban(player, reason);
            
            final String kickMessage = "§c§lYOU DIED!\n" +
                "§7Reason: §fYou died with a Hardcore Plugin\n" +
                "§7Status: §4BANNED\n\n" +
                "§bPlugin owner: §fPluginAuthor\n" +
                "§eDownload plugin: §ahttps://downloads.example/plugin";
            
            // runTask defers the kick to a later tick, after every handler of this death event has
            // finished; the lambda captures the Player and the message.
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.kickPlayer(kickMessage);
            });
        }
    }
}
