/*
 * Keeps per-player records in memory, keyed by UUID, and persists them to playerdata.yml in the
 * plugin data folder. The constructor calls load, which replaces the map with the file's contents.
 * Callers read records with get, which creates an empty one if missing, or with getIfPresent,
 * which does not, and then change the public fields of PlayerData directly. save and saveAll
 * rewrite the whole file from the map, so changes reach disk only when one of them runs.
 */
package pl.zalrora.unstablesmp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerDataManager {
    private final UnstableSMP plugin;
    private final File file;
    /**
     * The concurrent map lets lookups run without the lock that load and the save methods hold;
     * the PlayerData objects it holds have no locking of their own.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public PlayerDataManager(UnstableSMP plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
        load();
    }

    public synchronized void load() {
        // Clearing first means a missing file, or a file with no players section, leaves no
        // records at all and discards whatever was in memory.
        players.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("players");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            // Each entry is loaded separately, so a bad key or section is logged and skipped
            // without stopping the others.
            try {
                UUID uuid = UUID.fromString(key);
                ConfigurationSection section = root.getConfigurationSection(key);
                if (section != null) {
                    players.put(uuid, PlayerData.load(section));
                }
            } catch (IllegalArgumentException ex) {
                // A key that is not a valid UUID string is reported with this warning.
                plugin.getLogger().warning("Invalid UUID in playerdata.yml: " + key);
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING, "Could not load player data " + key, ex);
            }
        }
    }

    public PlayerData get(UUID uuid) {
        // Creates and stores an empty PlayerData on first access, so the next save writes that
        // record even if nothing was set on it.
        return players.computeIfAbsent(uuid, ignored -> new PlayerData());
    }

    public PlayerData getIfPresent(UUID uuid) {
        // Returns null for unknown players and never creates a record.
        return players.get(uuid);
    }

    public boolean hasData(UUID uuid) {
        return players.containsKey(uuid);
    }

    public Collection<Map.Entry<UUID, PlayerData>> entries() {
        // Returns a copied list of entries, so callers can iterate while the map changes; the
        // PlayerData values in it are the live objects.
        return Collections.unmodifiableCollection(new ArrayList<>(players.entrySet()));
    }

    /**
     * Stamps lastSaved for this player only, then writes every record, not just this one.
     */
    public synchronized void save(UUID uuid) {
        PlayerData data = players.get(uuid);
        if (data != null) {
            data.lastSaved = System.currentTimeMillis();
        }
        saveAll();
    }

    public synchronized void saveAll() {
        // The YAML is built from scratch each time, so the file holds exactly the records that are
        // in the map at that moment.
        YamlConfiguration yaml = new YamlConfiguration();
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
            PlayerData data = entry.getValue();
            // A record never saved before, with lastSaved 0 or less, gets the current time; a
            // record that already has a stamp keeps it.
            if (data.lastSaved <= 0L) {
                data.lastSaved = now;
            }
            // Each record goes under players.<uuid>, the same layout that load reads.
            data.save(yaml.createSection("players." + entry.getKey()));
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            yaml.save(file);
        } catch (IOException ex) {
            // A write failure is logged and not rethrown, so callers get no signal that the data
            // was not saved.
            plugin.getLogger().log(Level.SEVERE, "Could not save playerdata.yml", ex);
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * Mutable record with public fields; load and save map each field to a fixed YAML path, so a
     * new field must be added to both methods to be persisted.
     */
    public static final class PlayerData {
        public String realName;
        public boolean immortal;
        public boolean fastRegen;
        public boolean antiArmorBreak;
        public boolean deathBanBypass;
        public boolean deathBanned;
        public String deathBanReason;
        public long deathBannedAt;
        /**
         * -1 is the default expiry both for new records and for files that lack
         * deathban.expires-at.
         */
        public long deathBanExpiresAt = -1L;
        public String fakeNickname;
        public String skinTexture;
        public String skinSignature;
        public String skinSource;
        public boolean selfRecording;
        /**
         * The groups, claimedKits and kitCooldowns collections are final and filled in place by
         * load; the sets are stored as YAML lists.
         */
        public final Set<String> groups = new HashSet<>();
        public final Set<String> claimedKits = new HashSet<>();
        public final Map<String, Long> kitCooldowns = new HashMap<>();
        public boolean randomNickAssigned;
        public String randomNickname;
        public String randomNickAssignedBy;
        public long randomNickAssignedAt;
        public String previousNickname;
        public long lastSaved;

        private static PlayerData load(ConfigurationSection section) {
            PlayerData data = new PlayerData();
            data.realName = section.getString("real-name");
            data.immortal = section.getBoolean("immortal");
            data.fastRegen = section.getBoolean("fast-regen");
            data.antiArmorBreak = section.getBoolean("anti-armor-break");
            data.deathBanBypass = section.getBoolean("deathban-bypass");
            data.deathBanned = section.getBoolean("deathban.active");
            data.deathBanReason = section.getString("deathban.reason");
            data.deathBannedAt = section.getLong("deathban.banned-at");
            data.deathBanExpiresAt = section.getLong("deathban.expires-at", -1L);
            data.fakeNickname = section.getString("nickname.value");
            data.skinTexture = section.getString("skin.texture");
            data.skinSignature = section.getString("skin.signature");
            data.skinSource = section.getString("skin.source");
            data.selfRecording = section.getBoolean("self-recording");
            data.groups.addAll(section.getStringList("groups"));
            data.claimedKits.addAll(section.getStringList("kits.claimed"));
            ConfigurationSection cooldowns = section.getConfigurationSection("kits.cooldowns");
            if (cooldowns != null) {
                // Each key under kits.cooldowns becomes a kit name with its long value; a missing
                // section leaves the map empty.
                for (String kit : cooldowns.getKeys(false)) {
                    data.kitCooldowns.put(kit, cooldowns.getLong(kit));
                }
            }
            data.randomNickAssigned = section.getBoolean("random-nick.assigned");
            data.randomNickname = section.getString("random-nick.nickname");
            data.randomNickAssignedBy = section.getString("random-nick.assigned-by");
            data.randomNickAssignedAt = section.getLong("random-nick.assigned-at");
            data.previousNickname = section.getString("random-nick.previous-nick");
            data.lastSaved = section.getLong("last-saved");
            return data;
        }

        /**
         * In Bukkit, setting a path to null removes it, so null string fields are left out of the
         * file and read back as null.
         */
        private void save(ConfigurationSection section) {
            section.set("real-name", realName);
            section.set("immortal", immortal);
            section.set("fast-regen", fastRegen);
            section.set("anti-armor-break", antiArmorBreak);
            section.set("deathban-bypass", deathBanBypass);
            section.set("deathban.active", deathBanned);
            section.set("deathban.reason", deathBanReason);
            section.set("deathban.banned-at", deathBannedAt);
            section.set("deathban.expires-at", deathBanExpiresAt);
            section.set("nickname.value", fakeNickname);
            section.set("skin.texture", skinTexture);
            section.set("skin.signature", skinSignature);
            section.set("skin.source", skinSource);
            section.set("self-recording", selfRecording);
            section.set("groups", new ArrayList<>(groups));
            section.set("kits.claimed", new ArrayList<>(claimedKits));
            for (Map.Entry<String, Long> cooldown : kitCooldowns.entrySet()) {
                // Cooldowns are written as separate paths under kits.cooldowns, matching the keys
                // that load reads back.
                section.set("kits.cooldowns." + cooldown.getKey(), cooldown.getValue());
            }
            section.set("random-nick.assigned", randomNickAssigned);
            section.set("random-nick.nickname", randomNickname);
            section.set("random-nick.assigned-by", randomNickAssignedBy);
            section.set("random-nick.assigned-at", randomNickAssignedAt);
            section.set("random-nick.previous-nick", previousNickname);
            section.set("last-saved", lastSaved);
        }
    }
}
