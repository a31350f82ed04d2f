/*
 * Keeps per-player nicknames and skins in PlayerDataManager records and applies them to the live
 * player's profile name, display name, list name and custom name. Setting a nick checks it,
 * records the real name once, applies the visuals and then saves. Resets bring back either the
 * nick held before a random nick or the real name. Skins are fetched off the main thread with a
 * name-to-id lookup and then a signed session lookup, cached in memory by lower-cased name, and
 * applied back on the main thread. Each visual change ends in refreshPlayer, and records from an
 * older YAML file are merged in when the manager is built.
 */
package pl.zalrora.unstablesmp.nickname;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import pl.zalrora.unstablesmp.PlayerDataManager;
import pl.zalrora.unstablesmp.PlayerResolver;
import pl.zalrora.unstablesmp.UnstableSMP;

public final class NicknameManager {
    private final UnstableSMP plugin;
    private final PlayerDataManager dataManager;
    private final PlayerResolver resolver;
    /**
     * Keyed by the lower-cased target name and written from async fetch tasks, hence the
     * concurrent map; entries are never removed, only ignored once stale and overwritten by a
     * later successful fetch.
     */
    private final Map<String, CachedSkin> skinCache = new ConcurrentHashMap<>();

    public NicknameManager(UnstableSMP plugin, PlayerDataManager dataManager, PlayerResolver resolver) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.resolver = resolver;
        // Migration runs here, so the data manager must already be able to hand out records when
        // this manager is constructed.
        migrateOldData();
    }

    /**
     * Checks run in order: config regex, then case-insensitive reserved names, then the resolver's
     * availability check for this owner; a null nick fails at once, and with the default regex
     * "ab" fails for being shorter than 3 characters.
     */
    public boolean canUseNickname(String nickname, UUID owner) {
        if (nickname == null || !nickname.matches(plugin.getConfig().getString("random-nick.allowed-regex", "^[a-zA-Z0-9_]{3,16}$"))) {
            return false;
        }
        for (String reserved : plugin.getConfig().getStringList("nickname-command-resolver.reserved-names")) {
            if (reserved.equalsIgnoreCase(nickname)) return false;
        }
        return !resolver.isNameUnavailable(nickname, owner);
    }

    public boolean setNickname(Player player, String nickname) {
        if (!canUseNickname(nickname, player.getUniqueId())) return false;
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // The real name is recorded only once, because after a nick is applied player.getName()
        // reports the nick, and a second nick would otherwise overwrite the real name with the
        // first nick.
        if (data.realName == null) data.realName = player.getName();
        data.fakeNickname = nickname;
        // Visuals are applied before the save, and the save happens even if the profile rename
        // inside applyNickname failed.
        applyNickname(player, nickname);
        dataManager.save(player.getUniqueId());
        return true;
    }

    /**
     * Clears all random-nick state, including previousNickname, so a later resetRandomNickname
     * returns false and cannot bring back an older nick; data is saved once in setNickname and
     * again here.
     */
    public boolean setManualNickname(Player player, String nickname) {
        if (!setNickname(player, nickname)) return false;
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        data.randomNickAssigned = false;
        data.randomNickname = null;
        data.randomNickAssignedBy = null;
        data.randomNickAssignedAt = 0L;
        data.previousNickname = null;
        dataManager.save(player.getUniqueId());
        return true;
    }

    /**
     * A failing profile rename is logged at FINE only, and the display, list and custom names are
     * still set, so other players see the nick even when the profile keeps the real name.
     */
    private void applyNickname(Player player, String nickname) {
        try {
            PlayerProfile profile = player.getPlayerProfile();
            profile.setName(nickname);
            player.setPlayerProfile(profile);
        } catch (Exception profileError) {
            plugin.getLogger().log(Level.FINE,
                    "Profile name could not be changed; display nick will still be applied", profileError);
        }
        player.setDisplayName(nickname);
        player.setPlayerListName(nickname);
        player.setCustomName(nickname);
        player.setCustomNameVisible(true);
        refreshPlayer(player);
    }


    public boolean resetManualNickname(Player player) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // Refuses while a random nick is active, so that case goes through resetRandomNickname and
        // its previous-nick handling, and refuses when there is nothing to reset.
        if (data.randomNickAssigned || data.fakeNickname == null) return false;
        data.previousNickname = null;
        clearNicknameVisuals(player, data);
        dataManager.save(player.getUniqueId());
        return true;
    }

    public boolean resetRandomNickname(Player player) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        if (!data.randomNickAssigned) return false;
        // The nick held before the random one is read before clearRandomMetadata and the null-out
        // below, since both would otherwise lose it.
        String previous = data.previousNickname;
        clearRandomMetadata(data);
        data.previousNickname = null;
        // The previous value is stored as is, so a blank previous nick leaves fakeNickname blank
        // while the real name is shown.
        data.fakeNickname = previous;
        if (previous == null || previous.isBlank()) {
            restoreRealName(player, data);
        } else {
            applyNickname(player, previous);
        }
        refreshGroupVisuals(player);
        dataManager.save(player.getUniqueId());
        return true;
    }

    /**
     * Unlike the two reset methods above, this one has no precondition and clears random state,
     * previous nick and current nick together.
     */
    public void resetAnyNickname(Player player) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        clearRandomMetadata(data);
        data.previousNickname = null;
        clearNicknameVisuals(player, data);
        dataManager.save(player.getUniqueId());
    }

    // Same as resetAnyNickname: clears both manual and random nicknames.
    public void resetNickname(Player player) {
        resetAnyNickname(player);
    }

    private void clearNicknameVisuals(Player player, PlayerDataManager.PlayerData data) {
        data.fakeNickname = null;
        restoreRealName(player, data);
        refreshGroupVisuals(player);
    }

    private void restoreRealName(Player player, PlayerDataManager.PlayerData data) {
        // Falls back to the current name when no real name was recorded; the custom name is
        // removed and hidden rather than set to the real name.
        String realName = data.realName == null ? player.getName() : data.realName;
        try {
            PlayerProfile profile = player.getPlayerProfile();
            profile.setName(realName);
            player.setPlayerProfile(profile);
        } catch (Exception ignored) {
            // Display text below still restores the user-visible name.
        }
        player.setDisplayName(realName);
        player.setPlayerListName(realName);
        player.setCustomName(null);
        player.setCustomNameVisible(false);
        refreshPlayer(player);
    }

    private void clearRandomMetadata(PlayerDataManager.PlayerData data) {
        data.randomNickAssigned = false;
        data.randomNickname = null;
        data.randomNickAssignedBy = null;
        data.randomNickAssignedAt = 0L;
    }

    private void refreshGroupVisuals(Player player) {
        // Currently a no-op.
    }

    public void setSkin(Player player, String texture, String signature, String source) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // Records the real name if missing, just as setNickname does, so a later nick reset can
        // restore it.
        if (data.realName == null) data.realName = player.getName();
        data.skinTexture = texture;
        data.skinSignature = signature;
        data.skinSource = source;
        applySkin(player, texture, signature);
        dataManager.save(player.getUniqueId());
    }

    public void setSkin(Player player, String texture, String signature) {
        setSkin(player, texture, signature, "custom");
    }

    private void applySkin(Player player, String texture, String signature) {
        PlayerProfile profile = player.getPlayerProfile();
        // The old textures property is removed first so the profile carries at most one; if either
        // texture or signature is null the player is left with no textures property at all.
        profile.getProperties().removeIf(property -> property.getName().equals("textures"));
        if (texture != null && signature != null) {
            profile.setProperty(new ProfileProperty("textures", texture, signature));
        }
        player.setPlayerProfile(profile);
        refreshPlayer(player);
    }

    public void setSkinFromPlayer(Player player, String targetName, Consumer<Boolean> callback) {
        // With skins disabled the callback runs synchronously with false and nothing is fetched.
        if (!plugin.getConfig().getBoolean("skins.enabled", true)) {
            callback.accept(false);
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            SkinData data = fetchSkinData(targetName);
            // The result is handed back to the main thread before touching the player; the
            // callback gets true whenever data was fetched, even if the player went offline and
            // the skin was not applied.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (data != null && player.isOnline()) setSkin(player, data.texture(), data.signature(), targetName);
                callback.accept(data != null);
            });
        });
    }

    /**
     * Returns true at once regardless of outcome, since the fetch finishes later and its result is
     * discarded.
     */
    public boolean setSkinFromPlayer(Player player, String targetName) {
        setSkinFromPlayer(player, targetName, ignored -> {});
        return true;
    }

    public void resetSkin(Player player) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        data.skinTexture = null;
        data.skinSignature = null;
        data.skinSource = null;
        // Stored fields are cleared and saved before the fetch, so a rejoin before the callback
        // runs applies no stored skin.
        dataManager.save(player.getUniqueId());
        // Fetches the player's own account skin by real name, since a nick renames the profile.
        // The callback clears the stored fields again because applying the fetched skin through
        // setSkin records it as a stored skin with the player's name as its source.
        setSkinFromPlayer(player, data.realName == null ? player.getName() : data.realName, success -> {
            if (!success) plugin.getLogger().warning("Could not restore original skin for " + player.getName());
            PlayerDataManager.PlayerData latest = dataManager.get(player.getUniqueId());
            latest.skinTexture = null;
            latest.skinSignature = null;
            latest.skinSource = null;
            dataManager.save(player.getUniqueId());
        });
    }

    public void applyStoredData(Player player) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // On join the login name is the account name, so the stored real name is refreshed before
        // any nick is reapplied; on respawn, or when a nick was set in between, the name is the
        // nick and the stored real name is kept.
        if (data.fakeNickname == null || !data.fakeNickname.equals(player.getName())) data.realName = player.getName();
        // A blank stored nick is not applied, though it still counts as a nick for the real-name
        // check above.
        if (data.fakeNickname != null && !data.fakeNickname.isBlank()) applyNickname(player, data.fakeNickname);
        // The stored skin is applied only when both parts are present, matching applySkin, which
        // adds no textures property without both.
        if (data.skinTexture != null && data.skinSignature != null) {
            applySkin(player, data.skinTexture, data.skinSignature);
        }
        dataManager.save(player.getUniqueId());
    }

    private SkinData fetchSkinData(String playerName) {
        String key = playerName.toLowerCase(Locale.ROOT);
        // Config minutes are turned into milliseconds: the default 60 gives 3,600,000, so a cached
        // entry older than an hour triggers a new fetch.
        long expiry = plugin.getConfig().getLong("skins.cache-expire-minutes", 60L) * 60_000L;
        CachedSkin cached = skinCache.get(key);
        // Turning the cache off skips only this read; successful fetches below are still stored in
        // the cache.
        if (plugin.getConfig().getBoolean("skins.cache-enabled", true) && cached != null && System.currentTimeMillis() - cached.loadedAt < expiry) {
            return cached.data;
        }
        try {
            JsonObject profile = readJson(plugin.getConfig().getString("skins.profile-url", "https://api.mojang.com/users/profiles/minecraft/") + playerName);
            if (profile == null || !profile.has("id")) return null;
            // The id from the first lookup selects the session profile, and unsigned=false asks
            // for signed properties, without which the loop below finds no signature.
            JsonObject session = readJson(plugin.getConfig().getString("skins.session-url", "https://sessionserver.mojang.com/session/minecraft/profile/") + profile.get("id").getAsString() + "?unsigned=false");
            if (session == null || !session.has("properties")) return null;
            JsonArray properties = session.getAsJsonArray("properties");
            // Only the first textures property that has a signature is used and cached; if none
            // has one the method returns null without caching.
            for (var entry : properties) {
                JsonObject property = entry.getAsJsonObject();
                if ("textures".equals(property.get("name").getAsString()) && property.has("signature")) {
                    SkinData data = new SkinData(property.get("value").getAsString(), property.get("signature").getAsString());
                    skinCache.put(key, new CachedSkin(data, System.currentTimeMillis()));
                    return data;
                }
            }
        } catch (Exception ex) {
            // Network, parsing and missing-field errors all end here and yield null, which callers
            // treat the same as an unknown player.
            plugin.getLogger().log(Level.WARNING, "Could not fetch skin for " + playerName, ex);
        }
        return null;
    }

    private JsonObject readJson(String url) throws Exception {
        // The configured seconds are floored at 1 before conversion, so 0 or a negative value
        // gives 1000 ms and the default 5 gives 5000 ms, used for both connect and read.
        int timeout = Math.max(1, plugin.getConfig().getInt("skins.fetch-timeout-seconds", 5)) * 1000;
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("User-Agent", "UnstableSMP/" + UnstableSMP.VERSION);
        try {
            // Any status other than 200 yields null rather than an exception; the finally block
            // disconnects on every path, including parse errors.
            if (connection.getResponseCode() != 200) return null;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Hides the player from every online player and shows them again 2 ticks later, so clients
     * receive the player anew with the updated profile name and textures.
     */
    private void refreshPlayer(Player player) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player online : Bukkit.getOnlinePlayers()) online.hidePlayer(plugin, player);
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The show step is skipped if the player quit during the delay.
                if (!player.isOnline()) return;
                for (Player online : Bukkit.getOnlinePlayers()) online.showPlayer(plugin, player);
            }, 2L);
        });
    }

    public String getNickname(Player player) {
        // Uses getIfPresent so lookups never create records, and falls back to the current name,
        // which is already the nick whenever one has been applied.
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(player.getUniqueId());
        return data != null && data.fakeNickname != null ? data.fakeNickname : player.getName();
    }

    public String getNickname(UUID uuid) {
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        // Returns null both when no record is loaded and when the record has no nick.
        return data == null ? null : data.fakeNickname;
    }

    public boolean hasNickname(Player player) {
        return getNickname(player.getUniqueId()) != null;
    }

    public Player getPlayerByNickname(String nickname) {
        return resolver.resolveOnlinePlayer(nickname);
    }

    /**
     * Covers every record the data manager lists, online or not, and includes blank nicks since
     * only null is skipped.
     */
    public Collection<String> getAllCustomNicknames() {
        Collection<String> result = new ArrayList<>();
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> entry : dataManager.entries()) {
            if (entry.getValue().fakeNickname != null) result.add(entry.getValue().fakeNickname);
        }
        return result;
    }

    public void saveData() {
        dataManager.saveAll();
    }

    public void clearAll() {
        // No-op; stored player data is kept.
    }

    /**
     * Merges an older YAML file into player data, filling only fields that are still null so
     * existing values win; keys that are not UUIDs are skipped with a warning.
     */
    private void migrateOldData() {
        File oldFile = new File(plugin.getDataFolder(), "nickname-data.yml");
        if (!oldFile.exists()) return;
        YamlConfiguration old = YamlConfiguration.loadConfiguration(oldFile);
        ConfigurationSection players = old.getConfigurationSection("players");
        if (players == null) return;
        int migrated = 0;
        for (String key : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                PlayerDataManager.PlayerData data = dataManager.get(uuid);
                if (data.realName == null) data.realName = players.getString(key + ".originalName");
                if (data.fakeNickname == null) data.fakeNickname = players.getString(key + ".nickname");
                if (data.skinTexture == null) data.skinTexture = players.getString(key + ".texture");
                if (data.skinSignature == null) data.skinSignature = players.getString(key + ".signature");
                migrated++;
            } catch (IllegalArgumentException ex) {
                plugin.getLogger().warning("Skipped invalid UUID during nickname migration: " + key);
            }
        }
        // Saves only when at least one record was read; the old file is left in place and is read
        // again at each construction.
        if (migrated > 0) {
            dataManager.saveAll();
            plugin.getLogger().info("Migrated " + migrated + " nickname records to playerdata.yml");
        }
    }

    /**
     * Texture value and signature as returned by the session lookup, cached together with their
     * load time.
     */
    private record SkinData(String texture, String signature) {}
    private record CachedSkin(SkinData data, long loadedAt) {}
}
