/*
 * On respawn, gives back any inventory stored by InventoryKeeper and, two ticks later, reapplies
 * the player's stored nickname data.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public final class RespawnListener implements Listener {
    private final UnstableSMP plugin;
    private final InventoryKeeper inventories;
    private final NicknameManager nicknames;

    public RespawnListener(UnstableSMP plugin, InventoryKeeper inventories, NicknameManager nicknames) {
        this.plugin = plugin;
        this.inventories = inventories;
        this.nicknames = nicknames;
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        if (inventories.hasSavedInventory(player.getUniqueId())) inventories.restoreInventory(player);
        // Scheduled two ticks later, so it runs after the respawn event has been fully handled.
        Bukkit.getScheduler().runTaskLater(plugin, () -> nicknames.applyStoredData(player), 2L);
    }
}
