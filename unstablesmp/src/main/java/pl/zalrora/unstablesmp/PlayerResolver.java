/*
 * Maps typed names, nicknames and UUID strings to players or UUIDs, and checks whether a nickname
 * is available. It reads nickname and real-name data from PlayerDataManager without creating
 * records. Every name comparison ignores case. Online players are checked first, then stored
 * records, and resolveUuid finally asks the server's offline-player cache.
 */
package pl.zalrora.unstablesmp;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerResolver {
    private final PlayerDataManager dataManager;

    public PlayerResolver(PlayerDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Each online player is checked in turn against their current name, stored fake nickname and
     * stored real name, so the first player who matches any of them is returned.
     */
    public Player resolveOnlinePlayer(String input) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(input)) {
                return player;
            }
            PlayerDataManager.PlayerData data = dataManager.getIfPresent(player.getUniqueId());
            if (data != null && data.fakeNickname != null && data.fakeNickname.equalsIgnoreCase(input)) {
                return player;
            }
            // A nick renames the profile, so a nicked player's real name is only in the stored data.
            if (data != null && data.realName != null && data.realName.equalsIgnoreCase(input)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Tries, in order: an online match, a UUID string that has stored data, stored real names or
     * nicknames, and a cached offline player, returning null when nothing matches. A valid UUID
     * string without stored data is not returned directly and goes on to the name checks.
     */
    public UUID resolveUuid(String input) {
        Player online = resolveOnlinePlayer(input);
        if (online != null) {
            return online.getUniqueId();
        }
        try {
            UUID uuid = UUID.fromString(input);
            if (dataManager.hasData(uuid)) {
                return uuid;
            }
        } catch (IllegalArgumentException ignored) {
        }
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> entry : dataManager.entries()) {
            PlayerDataManager.PlayerData data = entry.getValue();
            if (data.realName != null && data.realName.equalsIgnoreCase(input)) {
                return entry.getKey();
            }
            if (data.fakeNickname != null && data.fakeNickname.equalsIgnoreCase(input)) {
                return entry.getKey();
            }
        }
        // getOfflinePlayerIfCached only looks in the server's cache and returns null for names it
        // has not seen.
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(input);
        return cached == null ? null : cached.getUniqueId();
    }

    public boolean isFakeNick(String input) {
        return getRealNameFromFakeNick(input) != null;
    }

    /**
     * Only online players are searched; the stored real name is preferred, with the current name
     * as the fallback.
     */
    public String getRealNameFromFakeNick(String fakeNick) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            PlayerDataManager.PlayerData data = dataManager.getIfPresent(online.getUniqueId());
            if (data != null && data.fakeNickname != null && data.fakeNickname.equalsIgnoreCase(fakeNick)) {
                return data.realName == null ? online.getName() : data.realName;
            }
        }
        return null;
    }

    public String getFakeNick(UUID uuid) {
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        return data == null ? null : data.fakeNickname;
    }

    /**
     * Tries, in order: a non-blank fake nickname, the online name, the stored real name and
     * finally the UUID text, so the result is never null.
     */
    public String getBestDisplayName(UUID uuid) {
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        if (data != null && data.fakeNickname != null && !data.fakeNickname.isBlank()) {
            return data.fakeNickname;
        }
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            return online.getName();
        }
        if (data != null && data.realName != null) {
            return data.realName;
        }
        return uuid.toString();
    }

    /**
     * A name counts as taken when it equals, ignoring case, any online player's current name or
     * stored real name, or any stored nickname except the one held by the except UUID; except is
     * not applied to the online checks.
     */
    public boolean isNameUnavailable(String name, UUID except) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).equals(lower)) {
                return true;
            }
            PlayerDataManager.PlayerData data = dataManager.getIfPresent(player.getUniqueId());
            if (data != null && data.realName != null && data.realName.toLowerCase(Locale.ROOT).equals(lower)) {
                return true;
            }
        }
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> entry : dataManager.entries()) {
            if (entry.getKey().equals(except)) {
                continue;
            }
            String nick = entry.getValue().fakeNickname;
            if (nick != null && nick.toLowerCase(Locale.ROOT).equals(lower)) {
                return true;
            }
        }
        return false;
    }
}
