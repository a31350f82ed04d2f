/*
 * Toggles one online player's immortality. After the permission and single-argument checks, it
 * resolves the name to an online player and flips the stored flag through ImmortalManager. It then
 * reports the new boolean to the sender and records the change in the admin log.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Toggles immortality for one online player. Either the immortal or the admin permission is
 * enough.
 */
public final class ImmortalCommand implements CommandExecutor {
    private final UnstableSMP plugin;

    public ImmortalCommand(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("unstablesmp.immortal") && !sender.hasPermission("unstablesmp.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /immortal <player>");
            return true;
        }

        // Only online players resolve, so an offline or unknown name gets Player not found.
        Player target = plugin.getPlayerResolver().resolveOnlinePlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        ImmortalManager immortalManager = plugin.getImmortalManager();
        // enabled is the new state, the inverse of the current flag, so the reply prints true when
        // immortality was just turned on.
        boolean enabled = !immortalManager.isImmortal(target);
        if (enabled) immortalManager.addImmortal(target);
        else immortalManager.removeImmortal(target);
        sender.sendMessage(ChatColor.GREEN + "Immortality for " + target.getName() + ": " + enabled);
        // The log line carries both the target's name and UUID.
        plugin.getAdminLogManager().log(sender.getName() + " toggled immortality " + (enabled ? "ON" : "OFF") + " for " + target.getName() + " (" + target.getUniqueId() + ")");
        return true;
    }
}
