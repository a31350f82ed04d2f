/*
 * Toggles the Fast Regen flag for a named online player. After the permission and argument checks,
 * it resolves the name, flips the flag through FastRegenManager and tells both the sender and the
 * target the new state.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FastRegenCommand implements CommandExecutor {
    
    private final FastRegenManager fastRegenManager;
    
    public FastRegenCommand(FastRegenManager fastRegenManager) {
        this.fastRegenManager = fastRegenManager;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("unstablesmp.fastregen")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return true;
        }
        
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /fastregen <player>");
            return true;
        }
        
        // Only online players are found by name, so an offline holder gets "Player not found" even
        // though the flag is stored by UUID.
        Player target = Bukkit.getPlayer(args[0]);
        
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return true;
        }
        
        // The same command both grants and revokes, and the manager saves each change to player
        // data at once.
        if (fastRegenManager.hasFastRegen(target)) {
            fastRegenManager.removeFastRegen(target);
            sender.sendMessage(ChatColor.GREEN + target.getName() + " no longer has Fast Regen!");
            target.sendMessage(ChatColor.RED + "Your Fast Regen has been disabled!");
        } else {
            fastRegenManager.addFastRegen(target);
            sender.sendMessage(ChatColor.GREEN + target.getName() + " now has Fast Regen!");
            target.sendMessage(ChatColor.GOLD + "You now have Fast Regen! (2x saturation from food)");
        }
        
        // Every branch returns true, so Bukkit never prints the command's usage text.
        return true;
    }
}
