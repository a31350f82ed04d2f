/*
 * Filters chat at HIGHEST priority in a fixed order: global freeze first, then the optional chat
 * permission rule, then global record mode. Each of these cancels the message and tells the sender
 * why. Messages that pass are delivered normally, except to viewers with the only-you record
 * setting, who are dropped from the recipients unless they sent the message.
 */
package pl.zalrora.unstablesmp;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Iterator;

import net.kyori.adventure.audience.Audience;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {
    private final ConfigManager configManager;
    private final RecordModeManager recordModeManager;
    private final FreezeManager freezeManager;

    public ChatListener(ConfigManager configManager,
                        RecordModeManager recordModeManager,
                        FreezeManager freezeManager) {
        this.configManager = configManager;
        this.recordModeManager = recordModeManager;
        this.freezeManager = freezeManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(AsyncChatEvent event) {
        Player sender = event.getPlayer();

        // Ops and admins keep chatting during a freeze. This check runs first, so frozen players
        // see that reason rather than a permission message.
        if (freezeManager.isGlobalFreezeEnabled()
                && !sender.isOp()
                && !sender.hasPermission("unstablesmp.admin")) {
            event.setCancelled(true);
            sender.sendMessage(ChatColor.RED + "SERVER FROZEN - Chat is disabled!");
            return;
        }

        // Only ops or holders of the chat permission pass here; the admin permission alone is not
        // enough.
        if (configManager.isChatRestrictionEnabled()) {
            if (!sender.hasPermission("unstablesmp.chat") && !sender.isOp()) {
                event.setCancelled(true);
                sender.sendMessage(ChatColor.RED + "You don't have permission to chat!");
                return;
            }
        }

        if (recordModeManager.isGlobalEnabled()
                && !sender.isOp()
                && !sender.hasPermission("unstablesmp.admin")) {
            event.setCancelled(true);
            sender.sendMessage(ChatColor.RED + "Record Mode is active globally!");
            return;
        }

        // Removing through the iterator edits the viewer set in place; non-player audiences such
        // as the console are kept.
        Iterator<Audience> it = event.viewers().iterator();
        while (it.hasNext()) {
            Audience audience = it.next();
            if (audience instanceof Player viewer) {
                if (!viewer.getUniqueId().equals(sender.getUniqueId())
                        && recordModeManager.hasOnlyYou(viewer.getUniqueId())) {
                    it.remove();
                }
            }
        }
    }
}
