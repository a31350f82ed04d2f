/*
 * Suggests completions for the unstablesmp command by argument position: the first argument comes
 * from a fixed subcommand list, and later ones come from keyword lists for the subcommand, player
 * names, or both. Every candidate list passes through filter, which keeps case-insensitive prefix
 * matches, removes duplicates and sorts. merge then places keyword matches ahead of player
 * matches. Player candidates come from online players plus names stored in the player data
 * manager.
 */
package pl.zalrora.unstablesmp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class UnstableSMPTabCompleter implements TabCompleter {
    private final UnstableSMP plugin;

    public UnstableSMPTabCompleter(UnstableSMP plugin) { this.plugin = plugin; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Example: input "re" keeps recording, reload, resetnick and resetskin, in that sorted
        // order.
        if (args.length == 1) {
            return filter(Arrays.asList("admin", "reload", "status", "debug", "recording", "selfrecording", "randomnick", "deathban", "nick", "skin", "resetnick", "resetskin", "immortality", "fastregen", "antiarmor", "deathbanbypass", "freeze"), args[0]);
        }
        // Lowercased with the root locale so subcommand matching ignores case and does not vary
        // with the server locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            return switch (sub) {
                case "recording", "selfrecording" -> filter(List.of("on", "off", "status"), args[1]);
                case "randomnick" -> merge(filter(List.of("all", "clear", "reload", "stats"), args[1]), players(args[1]));
                case "deathban" -> filter(List.of("list", "check", "pardon"), args[1]);
                case "debug" -> filter(List.of("player"), args[1]);
                case "nick" -> merge(filter(List.of("off", "reset"), args[1]), players(args[1]));
                case "skin" -> merge(filter(List.of("reset"), args[1]), players(args[1]));
                // These subcommands take a player directly as the second argument, with no keyword
                // choices.
                case "status", "resetnick", "resetskin", "immortality", "fastregen", "antiarmor", "deathbanbypass" -> players(args[1]);
                default -> List.of();
            };
        }
        if (args.length == 3) {
            // Order matters: the pardon check must come before the general deathban check, or
            // pardon would lose its "all" option.
            if (sub.equals("randomnick") && args[1].equalsIgnoreCase("clear")) return players(args[2]);
            if (sub.equals("deathban") && args[1].equalsIgnoreCase("pardon")) return merge(filter(List.of("all"), args[2]), players(args[2]));
            if (sub.equals("deathban") || sub.equals("debug")) return players(args[2]);
            if (sub.equals("nick") || sub.equals("skin")) return players(args[2]);
        }
        return List.of();
    }

    /**
     * Gathers online names and their fake nicknames, then real and fake names from every stored
     * entry, so stored players who are offline also complete; filter removes repeats between the
     * two sources.
     */
    private List<String> players(String input) {
        List<String> values = new ArrayList<>();
        Bukkit.getOnlinePlayers().forEach(player -> {
            values.add(player.getName());
            PlayerDataManager.PlayerData onlineData = plugin.getPlayerDataManager().getIfPresent(player.getUniqueId());
            // A null result from getIfPresent is skipped, as is a missing fake nickname.
            if (onlineData != null && onlineData.fakeNickname != null) values.add(onlineData.fakeNickname);
        });
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> entry : plugin.getPlayerDataManager().entries()) {
            PlayerDataManager.PlayerData data = entry.getValue();
            if (data.realName != null) values.add(data.realName);
            if (data.fakeNickname != null) values.add(data.fakeNickname);
        }
        return filter(values, input);
    }

    private List<String> filter(Collection<String> values, String input) {
        // The prefix test ignores case: input "st" matches both "status" and "Steve", and the
        // result is sorted ignoring case.
        String lower = input.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    /**
     * Keeps the first list ahead of the second and drops later duplicates without re-sorting, so
     * keywords appear before player names.
     */
    private List<String> merge(List<String> first, List<String> second) {
        List<String> result = new ArrayList<>(first);
        result.addAll(second);
        return result.stream().distinct().toList();
    }
}
