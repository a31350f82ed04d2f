/*
 * Handles the /deathban admin command. onCommand checks the admin permission first, then
 * dispatches on the lowercased first argument to list, check or pardon. Anything else gets the
 * usage reply, including check or pardon with the wrong number of arguments. Every reply goes
 * through reply, which fetches a keyed message from the message manager. banValues builds the
 * player, reason and time placeholders shared by list entries and the banned check reply. Pardons
 * are also written to the admin log, and tab completion is handed to the /unstablesmp completer.
 */
package pl.zalrora.unstablesmp;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /deathban list | check <player> | pardon <player|all>. Replies come from the message files, in
 * the sender's language; the console gets the default language.
 */
public final class DeathBanCommand implements CommandExecutor, TabCompleter {
    private final UnstableSMP plugin;

    public DeathBanCommand(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission test comes before any argument parsing, so a non-admin gets no-permission
        // even for an empty or malformed command.
        if (!sender.hasPermission("unstablesmp.admin")) {
            reply(sender, "no-permission", Map.of());
            return true;
        }
        // Only the subcommand is lowercased, so player names keep the case they were typed in. No
        // arguments becomes an empty string that matches no branch and falls through to usage.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        if (sub.equals("list")) {
            list(sender);
        } else if (sub.equals("check") && args.length == 2) {
            check(sender, args[1]);
        } else if (sub.equals("pardon") && args.length == 2) {
            pardon(sender, args[1]);
        } else {
            reply(sender, "deathban.usage", Map.of());
        }
        // Returning true in every branch stops Bukkit from printing its own usage line; the usage
        // reply replaces it.
        return true;
    }

    private void list(CommandSender sender) {
        // The header carries the entry count, and one entry follows per banned UUID, each filled
        // by banValues.
        List<UUID> banned = plugin.getDeathBanManager().getBannedPlayers();
        if (banned.isEmpty()) {
            reply(sender, "deathban.list-empty", Map.of());
            return;
        }
        reply(sender, "deathban.list-header", Map.of("count", String.valueOf(banned.size())));
        for (UUID uuid : banned) reply(sender, "deathban.list-entry", banValues(uuid));
    }

    private void check(CommandSender sender, String name) {
        UUID uuid = plugin.getPlayerResolver().resolveUuid(name);
        // A null from resolveUuid means the name matched no known player, and the reply echoes the
        // name as typed.
        if (uuid == null) {
            reply(sender, "player-not-found", Map.of("player", name));
        } else if (plugin.getDeathBanManager().isDeathBanned(uuid)) {
            reply(sender, "deathban.check-banned", banValues(uuid));
        } else {
            reply(sender, "deathban.check-not-banned", Map.of("player", plugin.getPlayerResolver().getBestDisplayName(uuid)));
        }
    }

    private void pardon(CommandSender sender, String name) {
        // The word all is matched case-insensitively before any name lookup, so it always means
        // every ban.
        if (name.equalsIgnoreCase("all")) {
            int count = plugin.getDeathBanManager().pardonAll();
            reply(sender, "deathban.pardoned-all", Map.of("count", String.valueOf(count)));
            // The logged count is the number pardonAll returned, for example 1 when one ban
            // remained.
            plugin.getAdminLogManager().log(sender.getName() + " pardoned all " + count + " deathbanned players using /deathban");
            return;
        }
        // A false result from pardon is reported as not banned, and nothing is logged.
        if (!plugin.getDeathBanManager().pardon(name)) {
            reply(sender, "deathban.not-banned", Map.of("player", name));
            return;
        }
        reply(sender, "deathban.pardoned", Map.of("player", name));
        plugin.getAdminLogManager().log(sender.getName() + " fully pardoned " + name + " using /deathban");
    }

    /**
     * Time left is whole seconds until expiry, or -1 for a permanent ban, which formats as "never".
     */
    private Map<String, String> banValues(UUID uuid) {
        PlayerDataManager.PlayerData data = plugin.getPlayerDataManager().get(uuid);
        // Example: an expiry 90,500 ms ahead gives 90500 / 1000 = 90 seconds, the division
        // truncating. An expiry already passed gives a negative difference, which is clamped to 0.
        long left = data.deathBanExpiresAt < 0 ? -1 : Math.max(0, (data.deathBanExpiresAt - System.currentTimeMillis()) / 1000L);
        // A null reason becomes an empty string because Map.of rejects null values.
        return Map.of("player", plugin.getPlayerResolver().getBestDisplayName(uuid),
                "reason", data.deathBanReason == null ? "" : data.deathBanReason,
                "time", plugin.getPlaceholderManager().formatDuration(left));
    }

    private void reply(CommandSender sender, String key, Map<String, String> extra) {
        // The pattern binds player only for Player senders; any other sender, such as the console,
        // passes null.
        sender.sendMessage(plugin.getMessageManager().get(sender instanceof Player player ? player : null, key, extra));
    }

    /**
     * Reuses the deathban branch of the /unstablesmp completer by putting the subcommand in front.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Example: args ["pardon", "B"] become ["deathban", "pardon", "B"]. A fresh completer is
        // built on each call.
        String[] shifted = new String[args.length + 1];
        shifted[0] = "deathban";
        System.arraycopy(args, 0, shifted, 1, args.length);
        return new UnstableSMPTabCompleter(plugin).onTabComplete(sender, command, alias, shifted);
    }
}
