/*
 * Keeps a shuffled queue of nicknames read from a text file and hands them to players as random
 * fake nicknames, putting names back when they are cleared. reload builds the queue by reading and
 * filtering the file, dropping names held by online players or stored fake nicknames, and
 * shuffling the rest. assign, assignAll and the clear methods then take names from the queue or
 * return them to it, recording each assignment in the player's stored data. The deque and its
 * lowercase mirror set must change together; nextAvailable and the two offer helpers keep them in
 * step, and the methods that change the queue are synchronized.
 */
package pl.zalrora.unstablesmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import pl.zalrora.unstablesmp.nickname.NicknameManager;

public final class RandomNickManager {
    private final UnstableSMP plugin;
    private final PlayerDataManager dataManager;
    private final NicknameManager nicknameManager;
    /**
     * Names ready to hand out, taken from the front; released names return to the back, or to the
     * front when assignAll rolls back.
     */
    private final ArrayDeque<String> available = new ArrayDeque<>();
    /**
     * Lowercase copy of every name now in available, so a re-offered name is queued at most once.
     */
    private final Set<String> availableLower = new HashSet<>();
    /**
     * Lowercase form of every valid, distinct name from the file; the offer helpers only re-queue
     * names found here, so a name that is not in the current file is never queued again.
     */
    private final Set<String> loadedLower = new HashSet<>();
    private File file;
    /**
     * Counters from the last reload: totalLines counts every line read, including blank and #
     * lines, which count toward nothing else.
     */
    private int totalLines;
    private int invalid;
    private int duplicates;
    private boolean loaded;

    public RandomNickManager(UnstableSMP plugin, PlayerDataManager dataManager, NicknameManager nicknameManager) {
        this.plugin = plugin;
        this.dataManager = dataManager;
        this.nicknameManager = nicknameManager;
        // Loading in the constructor makes the queue usable as soon as the manager exists.
        reload();
    }

    public synchronized void reload() {
        String filename = plugin.getConfig().getString("random-nick.nick-list-file", "random-nicks.txt");
        file = new File(plugin.getDataFolder(), filename);
        // When the file is missing, the bundled copy is written; saveResource throws
        // IllegalArgumentException if the jar has no such resource, and an empty file is created
        // instead.
        if (!file.exists()) {
            try { plugin.saveResource(filename, false); }
            catch (IllegalArgumentException ex) {
                try {
                    file.getParentFile().mkdirs();
                    Files.createFile(file.toPath());
                } catch (IOException io) {
                    plugin.getLogger().warning("Could not create random nick list: " + io.getMessage());
                }
            }
        }
        // All state is reset before reading, so a reload never mixes old and new entries.
        available.clear(); availableLower.clear(); loadedLower.clear();
        duplicates = 0; invalid = 0; totalLines = 0;
        Pattern pattern;
        try {
            // A malformed regex in the config falls back to letters, digits and underscore, 3 to
            // 16 characters.
            pattern = Pattern.compile(plugin.getConfig().getString("random-nick.allowed-regex", "^[a-zA-Z0-9_]{3,16}$"));
        } catch (PatternSyntaxException ex) {
            plugin.getLogger().warning("Invalid random-nick.allowed-regex; using the default pattern");
            pattern = Pattern.compile("^[a-zA-Z0-9_]{3,16}$");
        }
        List<String> valid = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                totalLines++;
                String nick = line.trim();
                // Blank and comment lines are skipped without counting as invalid.
                if (nick.isEmpty() || nick.startsWith("#")) continue;
                if (!pattern.matcher(nick).matches()) { invalid++; continue; }
                // Set.add returns false for a repeat, so "Steve" after "steve" counts as a
                // duplicate and the first spelling is kept.
                if (!loadedLower.add(nick.toLowerCase(Locale.ROOT))) { duplicates++; continue; }
                valid.add(nick);
            }
            Set<String> unavailable = new HashSet<>();
            // When true, every stored fake nickname blocks its name; when false, only those of
            // players currently online.
            boolean reserveOffline = plugin.getConfig().getBoolean("random-nick.reserve-random-nicks-from-offline-data", true);
            for (var entry : dataManager.entries()) {
                String activeNick = entry.getValue().fakeNickname;
                if (activeNick == null) continue;
                if (reserveOffline || Bukkit.getPlayer(entry.getKey()) != null) {
                    unavailable.add(activeNick.toLowerCase(Locale.ROOT));
                }
            }
            // Real names of online players are blocked too, so a handed-out nick never equals
            // someone's real name.
            for (Player online : Bukkit.getOnlinePlayers()) {
                unavailable.add(online.getName().toLowerCase(Locale.ROOT));
            }
            valid.removeIf(nick -> unavailable.contains(nick.toLowerCase(Locale.ROOT)));
            // The order is fixed by this shuffle until the next reload.
            Collections.shuffle(valid);
            available.addAll(valid);
            valid.forEach(nick -> availableLower.add(nick.toLowerCase(Locale.ROOT)));
            loaded = true;
            plugin.getLogger().info("Loaded " + loadedLower.size() + " valid random nicknames; " + available.size() + " currently available (invalid=" + invalid + ", duplicates=" + duplicates + ")");
        } catch (IOException ex) {
            loaded = false;
            plugin.getLogger().warning("Could not load random nick file: " + ex.getMessage());
        }
    }

    /**
     * Returns the assigned name, or null when the list is not loaded, the feature is disabled, no
     * name is free, or setting the nickname fails.
     */
    public synchronized String assign(Player player, String admin) {
        if (!loaded || !plugin.getConfig().getBoolean("random-nick.enabled", true)) return null;
        // A random nick the player already holds is released first, so it goes to the back of the
        // queue before a new name is drawn.
        if (dataManager.get(player.getUniqueId()).randomNickAssigned) clear(player, false);
        String nick = nextAvailable(player.getUniqueId());
        if (nick == null) return null;
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        // The nickname held before the assignment is kept so that clear(UUID) can restore it for
        // an offline player.
        data.previousNickname = data.fakeNickname;
        // If the nickname cannot be set, the drawn name goes back to the tail.
        if (!nicknameManager.setNickname(player, nick)) { offerAvailable(nick); return null; }
        data.randomNickAssigned = true; data.randomNickname = nick;
        data.randomNickAssignedBy = admin; data.randomNickAssignedAt = System.currentTimeMillis();
        dataManager.save(player.getUniqueId());
        return nick;
    }

    /**
     * Looks at each queued name at most once, bounded by the size taken at the start. Rejected
     * names are removed and not put back; they return only through a release or a reload. Example:
     * with queue [A, B, C] and A stored as another player's fake nick, A is dropped, B is returned
     * and the queue is [C].
     */
    private String nextAvailable(UUID owner) {
        int checks = available.size();
        while (checks-- > 0) {
            String candidate = available.pollFirst();
            if (candidate == null) return null;
            availableLower.remove(candidate.toLowerCase(Locale.ROOT));
            if (nicknameManager.canUseNickname(candidate, owner) && !isReserved(candidate, owner)) return candidate;
        }
        return null;
    }

    /**
     * True when another player's stored fake nickname equals the candidate, ignoring case; the
     * owner's own stored nick never blocks it. Always false when offline reservation is off.
     */
    private boolean isReserved(String candidate, UUID owner) {
        if (!plugin.getConfig().getBoolean("random-nick.reserve-random-nicks-from-offline-data", true)) return false;
        for (var entry : dataManager.entries()) {
            if (entry.getKey().equals(owner)) continue;
            String nick = entry.getValue().fakeNickname;
            if (nick != null && nick.equalsIgnoreCase(candidate)) return true;
        }
        return false;
    }

    /**
     * Works in two phases: first a name is drawn for every eligible player, then the names are
     * applied. Without partial mode a shortfall returns every drawn name to the front and yields
     * -1; pushing them to the front one by one reverses their order, so [A, B] leaves the queue as
     * B, A, and so on. With partial mode only the first players get names. Returns the number
     * applied.
     */
    public synchronized int assignAll(String admin) {
        List<Player> targets = eligiblePlayers();
        boolean partial = plugin.getConfig().getBoolean("random-nick.allow-partial-randomize-all", false);
        List<String> selected = new ArrayList<>();
        for (Player target : targets) {
            String nick = nextAvailable(target.getUniqueId());
            if (nick == null) {
                if (!partial) { selected.forEach(this::offerAvailableFirst); return -1; }
                break;
            }
            selected.add(nick);
        }
        int assigned = 0;
        // selected was filled in target order, so index i pairs each name with its player.
        for (int i = 0; i < selected.size(); i++) if (assignSelected(targets.get(i), selected.get(i), admin)) assigned++;
        return assigned;
    }

    /**
     * Applies a name already taken from the queue; unlike assign, it does not release an existing
     * random nick first.
     */
    private boolean assignSelected(Player player, String nick, String admin) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        data.previousNickname = data.fakeNickname;
        if (!nicknameManager.setNickname(player, nick)) { offerAvailable(nick); return false; }
        data.randomNickAssigned = true; data.randomNickname = nick;
        data.randomNickAssignedBy = admin; data.randomNickAssignedAt = System.currentTimeMillis();
        dataManager.save(player.getUniqueId());
        return true;
    }

    /**
     * Online players, excluding operators, players who already have a nickname, and holders of the
     * bypass permission; each filter can be switched off in the config and all are on by default.
     */
    public List<Player> eligiblePlayers() {
        List<Player> result = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if ((plugin.getConfig().getBoolean("random-nick.skip-operators", true) && player.isOp())
                    || (plugin.getConfig().getBoolean("random-nick.skip-already-nicked", true) && nicknameManager.hasNickname(player))
                    || (plugin.getConfig().getBoolean("random-nick.skip-players-with-permission", true)
                    && player.hasPermission(plugin.getConfig().getString("random-nick.bypass-permission", "unstablesmp.randomnick.exempt")))) continue;
            result.add(player);
        }
        return result;
    }

    /**
     * With includeManual false, only a random nick is cleared; with true, a manual nickname is
     * cleared too. The released name is offered back only when the reset succeeds, and
     * offerAvailable ignores null.
     */
    public synchronized boolean clear(Player player, boolean includeManual) {
        PlayerDataManager.PlayerData data = dataManager.get(player.getUniqueId());
        if (!data.randomNickAssigned && !includeManual) return false;
        String released = data.randomNickname;
        boolean cleared = data.randomNickAssigned ? nicknameManager.resetRandomNickname(player)
                : (includeManual && nicknameManager.resetManualNickname(player));
        if (!cleared) return false;
        offerAvailable(released);
        return true;
    }

    /**
     * Online players are handled by clear(Player); for an offline player the stored data is edited
     * directly.
     */
    public synchronized boolean clear(UUID uuid, boolean includeManual) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return clear(online, includeManual);
        PlayerDataManager.PlayerData data = dataManager.getIfPresent(uuid);
        if (data == null || (!data.randomNickAssigned && !includeManual)) return false;
        String released = data.randomNickname;
        // A random nick is replaced by the nickname held before it was assigned, while a manual
        // one is simply removed.
        if (data.randomNickAssigned) data.fakeNickname = data.previousNickname;
        else data.fakeNickname = null;
        data.randomNickAssigned = false; data.randomNickname = null;
        data.randomNickAssignedBy = null; data.randomNickAssignedAt = 0; data.previousNickname = null;
        offerAvailable(released);
        dataManager.save(uuid);
        return true;
    }

    /**
     * Tries every stored player, online or not, and counts only successful clears; each clear call
     * takes the lock on its own.
     */
    public int clearAll() {
        boolean includeManual = plugin.getConfig().getBoolean("random-nick.clear-manual-nicks-with-clear-all", false);
        int count = 0;
        for (var entry : dataManager.entries()) {
            PlayerDataManager.PlayerData data = entry.getValue();
            if ((data.randomNickAssigned || includeManual) && clear(entry.getKey(), includeManual)) count++;
        }
        return count;
    }

    public int totalLines() { return totalLines; }
    public int validLoaded() { return loadedLower.size(); }
    public int invalid() { return invalid; }
    public int duplicates() { return duplicates; }
    public boolean isLoaded() { return loaded; }
    public File getFile() { return file; }
    /**
     * Counts stored players flagged with a random nick, whether online or not.
     */
    public int usedCount() {
        int count = 0;
        for (var entry : dataManager.entries()) if (entry.getValue().randomNickAssigned) count++;
        return count;
    }
    /**
     * Queue size minus queued names that nextAvailable would now reject: online real names, and
     * stored fake nicknames under the same reservation rule as reload. Example: 10 queued names,
     * one of which equals an online player's name, gives 9.
     */
    public synchronized int availableCount() {
        Set<String> unavailableInQueue = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            String realName = player.getName().toLowerCase(Locale.ROOT);
            if (availableLower.contains(realName)) unavailableInQueue.add(realName);
        }
        boolean reserveOffline = plugin.getConfig().getBoolean("random-nick.reserve-random-nicks-from-offline-data", true);
        for (var entry : dataManager.entries()) {
            String nick = entry.getValue().fakeNickname;
            if (nick == null || (!reserveOffline && Bukkit.getPlayer(entry.getKey()) == null)) continue;
            String lower = nick.toLowerCase(Locale.ROOT);
            if (availableLower.contains(lower)) unavailableInQueue.add(lower);
        }
        return Math.max(0, available.size() - unavailableInQueue.size());
    }

    /**
     * Adds the name to the tail only if it came from the file and is not already queued.
     */
    private void offerAvailable(String nick) {
        if (nick == null) return;
        String lower = nick.toLowerCase(Locale.ROOT);
        if (loadedLower.contains(lower) && availableLower.add(lower)) available.addLast(nick);
    }
    /**
     * Same as offerAvailable but adds to the head; used to roll back assignAll.
     */
    private void offerAvailableFirst(String nick) {
        if (nick == null) return;
        String lower = nick.toLowerCase(Locale.ROOT);
        if (loadedLower.contains(lower) && availableLower.add(lower)) available.addFirst(nick);
    }
}
