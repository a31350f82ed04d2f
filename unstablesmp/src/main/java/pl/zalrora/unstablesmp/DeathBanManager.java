/*
 * Keeps deathban state in each player's PlayerDataManager record and mirrors it onto the server's
 * name ban list. ban records the reason, the time and an optional expiry, and adds a vanilla name
 * ban. The pardon overloads clear the record and remove name bans under each name they know.
 * isDeathBanned pardons bans whose expiry has passed, so getBannedPlayers, pardonAll and the
 * pre-login check all clear expired bans as a side effect.
 */
package pl.zalrora.unstablesmp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public final class DeathBanManager implements Listener {
    private final UnstableSMP plugin;
    private final PlayerDataManager dataManager;

    public DeathBanManager(UnstableSMP plugin, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
    }

    public void ban(Player player, String reason) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // The vanilla ban is keyed by the stored real name, which is kept if already set and
        // otherwise taken from the player's current name.
        if (data.realName == null) data.realName = player.getName();
        data.deathBanned = true;
        data.deathBanReason = reason;
        data.deathBannedAt = System.currentTimeMillis();
        long duration = plugin.getConfig().getLong("deathban.duration-seconds", -1);
        // A negative duration-seconds means permanent (-1); for example, 3600 gives an expiry
        // 3,600,000 ms after deathBannedAt.
        data.deathBanExpiresAt = duration < 0 ? -1 : data.deathBannedAt + duration * 1000L;
        dataManager.save(player.getUniqueId());

        // A null expiry makes the vanilla ban permanent even for timed deathbans; the expiry check
        // in isDeathBanned later lifts both through pardon.
        Bukkit.getBanList(BanList.Type.NAME).addBan(data.realName, reason, null, "UnstableSMP");
    }

    public void pardon(UUID uuid) {
        pardon(uuid, null);
    }

    /**
     * Removes name bans for the stored real name, the current online name and nameHint. Returns
     * true if any ban was removed or the record held deathban data, and a present record is saved
     * either way.
     */
    public boolean pardon(UUID uuid, String nameHint) {
        boolean changed = false;
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        if (data != null) {
            changed |= pardonName(data.realName);
            changed |= data.deathBanned || data.deathBanReason != null || data.deathBanExpiresAt != -1;
            data.deathBanned = false;
            data.deathBanReason = null;
            data.deathBanExpiresAt = -1;
            dataManager.save(uuid);
        }
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) changed |= pardonName(online.getName());
        changed |= pardonName(nameHint);
        return changed;
    }

    public boolean pardon(String name) {
        UUID uuid = plugin.getPlayerResolver().resolveUuid(name);
        // A name the resolver cannot map to a UUID only loses its vanilla name ban.
        return uuid == null ? pardonName(name) : pardon(uuid, name);
    }

    private boolean pardonName(String name) {
        if (name == null || name.isBlank()) return false;
        BanList<?> banList = Bukkit.getBanList(BanList.Type.NAME);
        // Checks before pardoning so the result reports whether a ban actually existed.
        boolean banned = banList.isBanned(name);
        banList.pardon(name);
        return banned;
    }

    public int pardonAll() {
        List<UUID> bannedPlayers = getBannedPlayers();
        for (UUID uuid : bannedPlayers) {
            pardon(uuid);
        }
        return bannedPlayers.size();
    }

    public boolean isDeathBanned(UUID uuid) {
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        if (data == null || !data.deathBanned) return false;
        // Only a positive expiry counts, so -1 and 0 both mean the ban does not expire.
        if (data.deathBanExpiresAt > 0 && data.deathBanExpiresAt <= System.currentTimeMillis()) {
            pardon(uuid);
            return false;
        }
        return true;
    }

    public List<UUID> getBannedPlayers() {
        List<UUID> result = new ArrayList<>();
        for (Map.Entry<UUID, PlayerDataManager.PlayerData> entry : dataManager.entries()) {
            if (isDeathBanned(entry.getKey())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!isDeathBanned(event.getUniqueId())) return;
        PlayerDataManager.PlayerData data = dataManager.get(event.getUniqueId());
        // Refusing at pre-login stops the join before the player enters the world, showing the
        // stored reason.
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, getBanMessage(data.deathBanReason));
    }

    public String getBanMessage(String reason) {
        // A missing or blank reason gets generic text.
        String shownReason = reason == null || reason.isBlank() ? "You died with a Hardcore Plugin" : reason;
        return "§c§lYOU DIED!\n§7Reason: §f" + shownReason + "\n§7Status: §4BANNED\n\n§bPlugin owner: §fExampleDev\n§eDownload plugin: §ahttps://plugins.example/download";
    }
}
