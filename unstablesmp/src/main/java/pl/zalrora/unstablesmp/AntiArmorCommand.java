/*
 * Handles /antiarmor. For a sender with the antiarmor or admin permission, it flips one online
 * player's anti-armor-break setting, then reports and logs the new state.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class AntiArmorCommand implements CommandExecutor {
    private final UnstableSMP plugin;

    public AntiArmorCommand(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Either permission is enough. Refusals and usage errors still return true, so Bukkit does
        // not print its own usage text.
        if (!sender.hasPermission("unstablesmp.antiarmor") && !sender.hasPermission("unstablesmp.admin")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission.");
            return true;
        }
        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /antiarmor <player>");
            return true;
        }

        Player target = plugin.getPlayerResolver().resolveOnlinePlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // The new value is the inverse of the current one, so each run toggles. An offline or
        // unresolved name was already rejected above.
        boolean enabled = !plugin.getAntiArmorBreakManager().hasAntiArmor(target);
        plugin.getAntiArmorBreakManager().set(target.getUniqueId(), enabled);
        sender.sendMessage(ChatColor.GREEN + "Anti armor for " + target.getName() + ": " + enabled);
        plugin.getAdminLogManager().log(sender.getName() + " toggled anti armor " + (enabled ? "ON" : "OFF") + " for " + target.getName() + " (" + target.getUniqueId() + ")");
        return true;
    }
}
