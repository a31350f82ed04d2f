/*
 * Replaces %key% tokens in message text with values taken from the player and from caller-supplied
 * extras, and formats second counts as short durations. Player values come from PlayerDataManager
 * records and PlayerResolver display names.
 */
package pl.zalrora.unstablesmp;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class PlaceholderManager {
    private final PlayerResolver resolver;
    private final PlayerDataManager dataManager;

    public PlaceholderManager(PlayerResolver resolver, PlayerDataManager dataManager) {
        this.resolver = resolver;
        this.dataManager = dataManager;
    }

    public String applyPlaceholders(String message, Player player, Map<String, String> extra) {
        if (message == null) {
            return "";
        }
        Map<String, String> values = new HashMap<>();
        // Every known key starts as an empty string, so a token with no value, such as %kit% when
        // no kit is passed, disappears instead of staying in the text.
        for (String empty : new String[]{"player", "real_name", "fake_name", "display_name", "uuid", "killer", "reason", "time", "group", "groups", "kit", "cooldown", "status", "admin", "count", "skipped", "duplicates", "invalid", "available", "used"}) {
            values.put(empty, "");
        }
        if (player != null) {
            // get creates an empty record when the player has none, so this call can add an entry
            // to the data manager.
            PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
            values.put("player", resolver.getBestDisplayName(player.getUniqueId()));
            String realName = data.realName == null ? player.getName() : data.realName;
            values.put("real_name", realName);
            // fake_name falls back to the real name when no nickname is stored.
            values.put("fake_name", data.fakeNickname == null ? realName : data.fakeNickname);
            values.put("display_name", resolver.getBestDisplayName(player.getUniqueId()));
            values.put("uuid", player.getUniqueId().toString());
            // groups is a HashSet, so with several groups the one picked has no defined order; an
            // empty set gives "none".
            values.put("group", data.groups.stream().findFirst().orElse("none"));
            values.put("groups", data.groups.isEmpty() ? "none" : String.join(", ", data.groups));
        }
        if (extra != null) {
            // Extras are added last and override player-derived values with the same key.
            values.putAll(extra);
        }
        String result = message;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Tokens are replaced in HashMap iteration order, and a null value becomes an empty
            // string.
            result = result.replace("%" + entry.getKey() + "%", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }

    /**
     * Negative seconds give "never"; otherwise only the two largest units are shown, e.g. 3725
     * gives "1h 2m", 125 gives "2m 5s" and 0 gives "0s".
     */
    public String formatDuration(long seconds) {
        if (seconds < 0) {
            return "never";
        }
        Duration duration = Duration.ofSeconds(seconds);
        long hours = duration.toHours();
        long minutes = duration.toMinutesPart();
        long secs = duration.toSecondsPart();
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        if (minutes > 0) {
            return minutes + "m " + secs + "s";
        }
        return secs + "s";
    }
}
