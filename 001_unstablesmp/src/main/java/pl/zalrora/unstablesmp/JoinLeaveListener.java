/*
 * Replaces the server-wide join, quit and death broadcasts with messages that reach only players
 * in the same world within the configured proximity distance. Each handler saves the event's
 * message, clears it so the server broadcasts nothing, and then sends the saved text to each
 * nearby online player. HIGHEST priority makes these handlers run after lower-priority ones, so
 * they pick up any text those handlers set. When proximity messages are disabled, every handler
 * returns at once and the server's normal broadcast is left alone.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinLeaveListener implements Listener {

    private final ConfigManager configManager;

    public JoinLeaveListener(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!configManager.isProximityMessagesEnabled()) return;

        Player player = event.getPlayer();
        Location loc = player.getLocation();
        int distance = configManager.getProximityDistance();

        String joinMessage = event.getJoinMessage();
        // Cleared before the null check; with a null message there is nothing to send anyway.
        event.setJoinMessage(null);

        if (joinMessage != null) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Players in other worlds are skipped first, since Location.distance throws when
                // two locations are in different worlds.
                if (!online.getWorld().equals(player.getWorld())) continue;
                // With distance 500, a player 300 blocks away gets the message and one 600 blocks
                // away does not; the joining player is at distance 0 and receives it too.
                if (online.getLocation().distance(loc) <= distance) {
                    online.sendMessage(joinMessage);
                }
            }
        }
    }

@EventHandler(priority = EventPriority.HIGHEST)
public void onPlayerQuit(PlayerQuitEvent event) {
    if (!configManager.isProximityMessagesEnabled()) return;

    Player player = event.getPlayer();
    Location loc = player.getLocation();
    int distance = configManager.getProximityDistance();

    String quitMessage = event.getQuitMessage();
    event.setQuitMessage(null);

    if (quitMessage != null) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Unlike join and death, the quitting player is left out, since they are leaving.
            if (online.equals(player)) continue;

            if (!online.getWorld().equals(player.getWorld())) continue;

            if (online.getLocation().distance(loc) <= distance) {
                online.sendMessage(quitMessage);
            }
        }
    }
}
    // --- Sprawdzanie czy śmierć jest aktywna w proximity messages ---
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (!configManager.isProximityMessagesEnabled()) return;

        Player player = event.getEntity();
        // Measured from where the player died, so nearby witnesses receive the death message.
        Location loc = player.getLocation();
        int distance = configManager.getProximityDistance();

        String deathMessage = event.getDeathMessage();
        event.setDeathMessage(null);

        if (deathMessage != null) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (!online.getWorld().equals(player.getWorld())) continue;
                if (online.getLocation().distance(loc) <= distance) {
                    online.sendMessage(deathMessage);
                }
            }
        }
    }
}
