package pl.zalrora.unstablesmp;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Holds the global freeze in memory; UnstableSMP saves and restores it through the config. While
 * frozen, players who are neither op nor admin cannot change block or run commands.
 */
public final class FreezeManager implements Listener {
    private final UnstableSMP plugin;
    private boolean globalFreeze;

    public FreezeManager(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    public void setGlobalFreeze(boolean enabled) {
        globalFreeze = enabled;
    }

    public boolean isGlobalFreezeEnabled() {
        return globalFreeze;
    }

    /**
     * Flips only the in-memory flag; saving it to the config is left to UnstableSMP.
     */
    public void toggleGlobalFreeze() {
        setGlobalFreeze(!globalFreeze);
    }

    /**
     * Ops and holders of the admin permission are never frozen; with the freeze off, nobody is.
     */
    private boolean isFrozen(Player player) {
        return globalFreeze && !player.isOp() && !player.hasPermission("unstablesmp.admin");
    }

    /**
     * Only a change of block is refused, so frozen players can still look around.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Moves with no destination are let through untouched.
        if (!isFrozen(event.getPlayer()) || to == null) return;
        // Block coordinates are compared, so moving inside one block passes, while any change of
        // world counts as a move.
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()
                || !from.getWorld().equals(to.getWorld())) {
            event.setCancelled(true);
        }
    }

    /**
     * LOWEST, and registered before DeathBanPardonListener, so a frozen player's /pardon is refused
     * before that listener takes it over.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!isFrozen(event.getPlayer())) return;
        event.setCancelled(true);
        event.getPlayer().sendMessage(ChatColor.RED + "SERVER FROZEN - Commands are disabled!");
    }
}
