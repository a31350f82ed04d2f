/*
 * Intercepts player and console commands before they run. During global recording mode it cancels
 * the configured blocked commands for players who lack an allowed bypass. For commands that go on,
 * it may replace fake nicknames at player-name argument positions with real account names from the
 * resolver. Both handlers share rewriteNickTargets, which takes argument positions from config by
 * full label, then by the label without its namespace, then from built-in defaults, and for
 * unknown commands optionally from every argument. Config is read on each event.
 */
package pl.zalrora.unstablesmp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public final class CommandPreprocessListener implements Listener {
    /**
     * Built-in fallback of zero-based argument positions, not counting the label, that hold player
     * names, keyed by label without namespace. It is used only when config gives no player-args
     * for the command. For example, "gamemode" maps to 1 because in "/gamemode creative Nick" the
     * name is the second argument.
     */
    private static final Map<String, List<Integer>> DEFAULT_PLAYER_ARGS = Map.ofEntries(
            Map.entry("tp", List.of(0, 1)),
            Map.entry("teleport", List.of(0, 1)),
            Map.entry("give", List.of(0)),
            Map.entry("gamemode", List.of(1)),
            Map.entry("kill", List.of(0)),
            Map.entry("clear", List.of(0)),
            Map.entry("effect", List.of(1)),
            Map.entry("enchant", List.of(0)),
            Map.entry("experience", List.of(2)),
            Map.entry("xp", List.of(2)),
            Map.entry("ban", List.of(0)),
            Map.entry("pardon", List.of(0)),
            Map.entry("kick", List.of(0)),
            Map.entry("op", List.of(0)),
            Map.entry("deop", List.of(0)),
            Map.entry("msg", List.of(0)),
            Map.entry("tell", List.of(0)),
            Map.entry("w", List.of(0)),
            Map.entry("whisper", List.of(0))
    );

    private final UnstableSMP plugin;
    private final RecordModeManager recording;
    private final PlayerResolver resolver;

    public CommandPreprocessListener(UnstableSMP plugin, RecordModeManager recording, PlayerResolver resolver) {
        this.plugin = plugin;
        this.recording = recording;
        this.resolver = resolver;
    }

    /**
     * HIGHEST runs after lower-priority listeners, so the rewrite sees their changes; already
     * cancelled commands are skipped.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        String original = event.getMessage();
        String[] parts = original.trim().split("\\s+");
        if (parts.length == 0) {
            return;
        }
        // Drops the leading slash and lowercases; shortLabel strips any namespace, so
        // "/minecraft:msg" is checked as both "minecraft:msg" and "msg".
        String label = parts[0].substring(1).toLowerCase(Locale.ROOT);
        String shortLabel = label.contains(":") ? label.substring(label.indexOf(':') + 1) : label;

        if (recording.isGlobalEnabled() && plugin.getConfig().getBoolean("recording-mode.commands.block-social-commands", true)) {
            // The blocked set is rebuilt from config on each command, and each namespaced entry is
            // also added without its prefix, so listing "minecraft:tell" also blocks "/tell".
            Set<String> blocked = new HashSet<>();
            for (String value : plugin.getConfig().getStringList("recording-mode.commands.blocked-commands")) {
                String lower = value.toLowerCase(Locale.ROOT);
                blocked.add(lower);
                if (lower.contains(":")) {
                    blocked.add(lower.substring(lower.indexOf(':') + 1));
                }
            }
            // Blocking applies unless config allows the bypass and the player holds the bypass
            // permission; with allow-admin-bypass false, even permitted players are blocked.
            if (!plugin.getConfig().getBoolean("recording-mode.commands.allow-admin-bypass", true) || !event.getPlayer().hasPermission("unstablesmp.recording.bypass")) {
                if (blocked.contains(label) || blocked.contains(shortLabel)) {
                    event.setCancelled(true);
                    event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("recording-mode.blocked-command-message", "&cThis command is disabled during recording mode.")));
                    return;
                }
            }
        }

        // The rewrite works on the text after the slash, and the slash is put back only when the
        // text actually changed.
        String rewritten = rewriteNickTargets(original.substring(1));
        if (!rewritten.equals(original.substring(1))) {
            event.setMessage("/" + rewritten);
        }
    }

    /**
     * Console commands carry no leading slash, so the text is passed straight in; recording-mode
     * blocking is not applied here.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onServerCommand(ServerCommandEvent event) {
        String rewritten = rewriteNickTargets(event.getCommand());
        if (!rewritten.equals(event.getCommand())) {
            event.setCommand(rewritten);
        }
    }

    /**
     * Returns the input unchanged when the resolver is disabled, the label is ignored, no
     * positions are known or no argument resolves. Otherwise it rejoins the tokens with single
     * spaces, so extra whitespace in the original is collapsed.
     */
    private String rewriteNickTargets(String commandWithoutSlash) {
        String[] parts = commandWithoutSlash.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isBlank()) {
            return commandWithoutSlash;
        }

        String label = parts[0].toLowerCase(Locale.ROOT);
        String shortLabel = label.contains(":") ? label.substring(label.indexOf(':') + 1) : label;
        if (!plugin.getConfig().getBoolean("nickname-command-resolver.enabled", true)) {
            return commandWithoutSlash;
        }

        List<String> ignored = plugin.getConfig().getStringList("nickname-command-resolver.ignored-commands");
        if (ignored.stream().anyMatch(entry -> entry.equalsIgnoreCase(label) || entry.equalsIgnoreCase(shortLabel))) {
            return commandWithoutSlash;
        }

        // Lookup order is the config entry for the full label, then the entry for the unnamespaced
        // label, then DEFAULT_PLAYER_ARGS.
        List<Integer> playerArgs = plugin.getConfig().getIntegerList("nickname-command-resolver.commands." + label + ".player-args");
        if (playerArgs.isEmpty() && !label.equals(shortLabel)) {
            playerArgs = plugin.getConfig().getIntegerList("nickname-command-resolver.commands." + shortLabel + ".player-args");
        }
        if (playerArgs.isEmpty()) {
            playerArgs = DEFAULT_PLAYER_ARGS.getOrDefault(shortLabel, List.of());
        }
        if (playerArgs.isEmpty()) {
            if (!plugin.getConfig().getBoolean("nickname-command-resolver.replace-all-exact-player-args-for-unknown-commands", false)) {
                return commandWithoutSlash;
            }
            // Treats every argument as a candidate: "foo a b" splits into 3 parts, giving
            // positions 0 and 1.
            playerArgs = new ArrayList<>();
            for (int i = 0; i < parts.length - 1; i++) {
                playerArgs.add(i);
            }
        }

        boolean changed = false;
        for (int argumentIndex : playerArgs) {
            // Positions exclude the label, so position 0 maps to parts[1]. Out-of-range or
            // negative positions are skipped: for "tp Bob", position 1 becomes index 2 and is
            // ignored.
            int partIndex = argumentIndex + 1;
            if (partIndex <= 0 || partIndex >= parts.length) {
                continue;
            }
            String fakeNick = parts[partIndex];
            // A null result means the token is not a known fake nickname, so it stays as typed.
            String realName = resolver.getRealNameFromFakeNick(fakeNick);
            if (realName != null) {
                parts[partIndex] = realName;
                changed = true;
                if (plugin.getConfig().getBoolean("nickname-command-resolver.debug", false)) {
                    plugin.getLogger().info("Resolved fake nick " + fakeNick + " -> " + realName + " in command " + commandWithoutSlash + " (label=" + label + ")");
                }
            }
        }

        if (changed) {
            String result = String.join(" ", parts);
            if (plugin.getConfig().getBoolean("nickname-command-resolver.debug", false)) {
                plugin.getLogger().info("Final resolved command: " + result);
            }
            return result;
        }
        return commandWithoutSlash;
    }
}
