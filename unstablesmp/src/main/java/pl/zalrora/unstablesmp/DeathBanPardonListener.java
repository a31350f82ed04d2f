/*
 * Takes over /pardon and /minecraft:pardon from the console and from players with op, the vanilla
 * pardon permission or the admin permission. It cancels the command and runs a full pardon through
 * DeathBanManager instead. The name is resolved to a UUID first when possible, so both the
 * deathban record and the vanilla name ban are cleared. Success is written to the admin log and
 * the server log.
 */
package pl.zalrora.unstablesmp;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public final class DeathBanPardonListener implements Listener {
    private final UnstableSMP plugin;

    public DeathBanPardonListener(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST runs before the nickname rewriter at HIGHEST, which skips cancelled events, so handle
     * receives the name as typed. Players without any of the three permissions get normal command
     * handling.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String command = event.getMessage().substring(1);
        if (!isPardon(command)) return;
        if (!event.getPlayer().isOp() && !event.getPlayer().hasPermission("minecraft.command.pardon") && !event.getPlayer().hasPermission("unstablesmp.admin")) return;
        event.setCancelled(true);
        handle(event.getPlayer(), command);
    }

    /**
     * Console pardons are taken over without any permission check.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onConsoleCommand(ServerCommandEvent event) {
        if (!isPardon(event.getCommand())) return;
        event.setCancelled(true);
        handle(event.getSender(), event.getCommand());
    }

    private boolean isPardon(String command) {
        String label = command.trim().split("\\s+", 2)[0].toLowerCase();
        return label.equals("pardon") || label.equals("minecraft:pardon");
    }

    private void handle(CommandSender sender, String command) {
        String[] parts = command.trim().split("\\s+");
        // Exactly one argument is accepted; "pardon" alone or with extra words gets the usage
        // message.
        if (parts.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /pardon <player>");
            return;
        }

        UUID uuid = plugin.getPlayerResolver().resolveUuid(parts[1]);
        boolean pardoned = uuid == null
                ? plugin.getDeathBanManager().pardon(parts[1])
                : plugin.getDeathBanManager().pardon(uuid, parts[1]);

        if (!pardoned) {
            sender.sendMessage(ChatColor.RED + "Player " + parts[1] + " is not banned.");
            return;
        }

        // A resolved player is shown by the resolver's display name, otherwise the name is shown
        // as typed.
        String name = uuid == null ? parts[1] : plugin.getPlayerResolver().getBestDisplayName(uuid);
        sender.sendMessage(ChatColor.GREEN + "Pardoned " + name + " from the UnstableSMP deathban and vanilla ban list.");
        plugin.getAdminLogManager().log(sender.getName() + " fully pardoned " + name + (uuid == null ? "" : " (" + uuid + ")") + " using /pardon");
        Bukkit.getLogger().info("[UnstableSMP] " + sender.getName() + " fully pardoned " + name + (uuid == null ? "" : " (" + uuid + ")"));
    }
}
