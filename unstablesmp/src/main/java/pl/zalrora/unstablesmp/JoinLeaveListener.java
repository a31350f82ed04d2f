/*
 * Rewrites player join, quit and death messages so nicked players appear under their fake
 * nickname, and can hide or reroute those messages. Each handler runs at HIGHEST priority and
 * works in three steps. It first checks recording mode and its config flags and drops the message
 * if they say to. It then rewrites the text through formatVanillaJoinQuitMessage or
 * replaceRealName. Finally, when proximity messages are on, it sends the text only to nearby
 * players through distribute and clears the broadcast.
 */
package pl.zalrora.unstablesmp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public final class JoinLeaveListener implements Listener {
    private final UnstableSMP plugin;
    private final ConfigManager config;
    private final NicknameManager nicknames;
    private final RecordModeManager recording;

    public JoinLeaveListener(UnstableSMP plugin, ConfigManager config, NicknameManager nicknames, RecordModeManager recording) {
        this.plugin = plugin; this.config = config; this.nicknames = nicknames; this.recording = recording;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        recording.reapplyOnJoin(player);
        // Stored nickname data is applied 10 ticks after join, not immediately, while the join
        // message below is built now from whatever fake nickname the data manager already holds.
        Bukkit.getScheduler().runTaskLater(plugin, () -> nicknames.applyStoredData(player), 10L);
        // In recording mode join messages are hidden unless show-join-messages is true, which
        // defaults to false; the early return also skips formatting and proximity delivery.
        if (recording.isGlobalEnabled() && !plugin.getConfig().getBoolean("recording-mode.messages.show-join-messages", false)) {
            event.setJoinMessage(null);
            return;
        }
        if (event.getJoinMessage() != null) {
            event.setJoinMessage(formatVanillaJoinQuitMessage(player, event.getJoinMessage(), "joined the game"));
        }
        // With proximity messages on, the joining player is one of the recipients, and the vanilla
        // broadcast is cleared so the message does not also reach everyone.
        if (config.isProximityMessagesEnabled() && event.getJoinMessage() != null) {
            distribute(player, event.getJoinMessage(), true);
            event.setJoinMessage(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        // handleQuit runs before any message check, so it happens even when the quit message ends
        // up hidden.
        recording.handleQuit();
        // Unlike join messages, leave messages stay visible in recording mode by default, because
        // show-leave-messages defaults to true.
        if (recording.isGlobalEnabled() && !plugin.getConfig().getBoolean("recording-mode.messages.show-leave-messages", true)) {
            event.setQuitMessage(null);
            return;
        }
        if (event.getQuitMessage() != null) {
            event.setQuitMessage(formatVanillaJoinQuitMessage(event.getPlayer(), event.getQuitMessage(), "left the game"));
        }
        if (config.isProximityMessagesEnabled() && event.getQuitMessage() != null) {
            // The leaving player is excluded from proximity delivery.
            distribute(event.getPlayer(), event.getQuitMessage(), false);
            event.setQuitMessage(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        // A death that will lead to a deathban keeps its broadcast with only the name replaced,
        // and it bypasses both recording-mode hiding and proximity delivery.
        if (willDeathban(event.getEntity())) {
            event.setDeathMessage(replaceRealName(event.getEntity(), event.getDeathMessage()));
            return;
        }
        boolean kill = event.getEntity().getKiller() != null;
        // A death with a killer counts as a kill message, which recording mode shows by default;
        // other deaths are hidden by default.
        boolean show = kill ? plugin.getConfig().getBoolean("recording-mode.messages.show-kill-messages", true) : plugin.getConfig().getBoolean("recording-mode.messages.show-death-messages", false);
        String message = replaceRealName(event.getEntity(), event.getDeathMessage());
        if (recording.isGlobalEnabled() && !show) {
            event.setDeathMessage(null);
            return;
        }
        if (config.isProximityMessagesEnabled() && message != null) {
            distribute(event.getEntity(), message, true);
            event.setDeathMessage(null);
        } else {
            event.setDeathMessage(message);
        }
    }

    /**
     * A deathban applies when the feature is enabled and the bypass manager has no bypass for this
     * player's UUID.
     */
    private boolean willDeathban(Player player) {
        return config.isDeathBanEnabled() && !plugin.getDeathBanBypassManager().hasBypass(player.getUniqueId());
    }

    private String formatVanillaJoinQuitMessage(Player player, String message, String suffix) {
        if (message == null) {
            return null;
        }
        String plain = ChatColor.stripColor(message);
        // A message whose color-stripped text ends with the vanilla suffix is rebuilt from
        // scratch, e.g. "Steve joined the game" with nickname Bob becomes yellow "Bob joined the
        // game"; any other text gets only name replacement.
        if (plain.endsWith(" " + suffix)) {
            return ChatColor.YELLOW + visibleName(player) + " " + suffix;
        }
        return replaceRealName(player, message);
    }

    private String visibleName(Player player) {
        PlayerDataManager.PlayerData data = plugin.getPlayerDataManager().getIfPresent(player.getUniqueId());
        // The fake nickname is used only when it is non-blank; otherwise the player's current name
        // is used.
        return data != null && data.fakeNickname != null && !data.fakeNickname.isBlank() ? data.fakeNickname : player.getName();
    }

    /**
     * Sends the message to online players in the source's world who are within
     * getProximityDistance blocks of the source's position at call time; includeSource decides
     * whether the source receives it too.
     */
    private void distribute(Player source, String message, boolean includeSource) {
        if (message == null) {
            return;
        }
        message = replaceRealName(source, message);
        Location location = source.getLocation();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!includeSource && online.equals(source)) {
                continue;
            }
            // Players in other worlds are skipped before the distance check, because Bukkit's
            // Location.distance throws for locations in different worlds.
            if (!online.getWorld().equals(source.getWorld())) {
                continue;
            }
            if (online.getLocation().distance(location) <= config.getProximityDistance()) {
                online.sendMessage(message);
            }
        }
    }

    /**
     * Replaces the name of each online player with a stored non-blank fake nickname by that
     * nickname, unless deathban.hide-real-name-when-nicked is false.
     */
    private String replaceRealName(Player source, String message) {
        if (message == null) {
            return null;
        }
        if (!plugin.getConfig().getBoolean("deathban.hide-real-name-when-nicked", true)) {
            return message;
        }
        String result = message;
        for (Player player : Bukkit.getOnlinePlayers()) {
            PlayerDataManager.PlayerData data = plugin.getPlayerDataManager().getIfPresent(player.getUniqueId());
            if (data == null || data.fakeNickname == null || data.fakeNickname.isBlank()) {
                continue;
            }
            // Matches the quoted name case-insensitively only when no letter, digit or underscore
            // touches it, so with name Steve and nick Bob "steve fell" becomes "Bob fell" but
            // "Steve_2 fell" is untouched; quoteReplacement keeps any $ or \ in the nick literal.
            String pattern = "(?i)(?<![A-Za-z0-9_])" + Pattern.quote(player.getName()) + "(?![A-Za-z0-9_])";
            result = result.replaceAll(pattern, Matcher.quoteReplacement(data.fakeNickname));
        }
        return result;
    }
}
