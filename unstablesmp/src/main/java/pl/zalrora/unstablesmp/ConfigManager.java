/*
 * Wraps the plugin's configuration in typed getters, each with its own default for a missing key,
 * and in setters and toggles for feature switches. Getters fill the cached config reference from
 * the plugin if loadConfig has not run yet. Each mutator writes into the plugin's config, saves to
 * disk, reloads from disk and refreshes the cached reference, so later reads see what was written.
 * Toggles first read the current value through the matching getter and then write its inverse.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final UnstableSMP plugin;
    /**
     * Cached view of the plugin's config, reassigned after every reload so that reads follow
     * whatever object the plugin returns after reloading.
     */
    private FileConfiguration config;
    
    public ConfigManager(UnstableSMP plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Writes the bundled default file only if none exists, then copies default values into the
     * loaded config and saves, so keys missing from an existing file are added to it.
     */
    public void loadConfig() {
        plugin.saveDefaultConfig();
        config = plugin.getConfig();
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }
    
    public boolean isDeathBanEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        // Two key spellings are read: "deathban.enabled" wins when present, otherwise
        // "death-ban.enabled" is used, defaulting to true.
        if (config.contains("deathban.enabled")) {
            return config.getBoolean("deathban.enabled", true);
        }
        return config.getBoolean("death-ban.enabled", true);
    }
    
    public String getDeathBanReason() {
        if (config == null) {
            config = plugin.getConfig();
        }
        // The reason uses the same precedence: the hyphenated key is only the fallback, and
        // "Deathban" is used when neither key exists.
        return config.getString("deathban.reason", config.getString("death-ban.reason", "Deathban"));
    }
    
    public boolean isProximityMessagesEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("proximity-messages.enabled", true);
    }
    
    public int getProximityDistance() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getInt("proximity-messages.distance", 500);
    }
    
    public boolean isDeathSoundEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("death-sound.enabled", true);
    }
    
    public int getDeathSoundDistance() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getInt("death-sound.distance", 500);
    }
    
    public Sound getDeathSound() {
        if (config == null) {
            plugin.getLogger().warning("Config is null in getDeathSound, reloading...");
            config = plugin.getConfig();
        }
        
        // A missing value takes the default name here, and an empty or whitespace-only value is
        // replaced by it just below.
        String soundName = config.getString("death-sound.sound", "ENTITY_WITHER_SPAWN");
        
        if (soundName == null || soundName.trim().isEmpty()) {
            soundName = "ENTITY_WITHER_SPAWN";
        }
        
        // Any name that is not a Sound constant is logged and replaced by ENTITY_WITHER_SPAWN, so
        // callers always receive a usable sound.
        try {
            return Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound name: " + soundName + ", using default ENTITY_WITHER_SPAWN");
            return Sound.ENTITY_WITHER_SPAWN;
        }
    }
    
    /**
     * Stores the name as given, without checking it against Sound; getDeathSound deals with
     * unknown names on the next read.
     */
    public void setDeathSound(String soundName) {
        plugin.getLogger().info("[CONFIG] Setting death sound to: " + soundName);
        plugin.getConfig().set("death-sound.sound", soundName);
        plugin.saveConfig();
        plugin.getLogger().info("[CONFIG] Config saved");
        plugin.reloadConfig();
        config = plugin.getConfig();
        plugin.getLogger().info("[CONFIG] Config reloaded");
        
        // Verify
        String newSound = plugin.getConfig().getString("death-sound.sound");
        plugin.getLogger().info("[CONFIG] New sound value after reload: " + newSound);
    }
    
    public void toggleDeathSound() {
        boolean current = isDeathSoundEnabled();
        plugin.getConfig().set("death-sound.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public void toggleKeepInventory() {
        boolean current = isKeepInventoryEnabled();
        plugin.getConfig().set("keep-inventory.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public void toggleProximityMessages() {
        boolean current = isProximityMessagesEnabled();
        plugin.getConfig().set("proximity-messages.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public void toggleResourcePack() {
        boolean current = isResourcePackEnabled();
        plugin.getConfig().set("resource-pack.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public void toggleResourcePackRequired() {
        boolean current = isResourcePackRequired();
        plugin.getConfig().set("resource-pack.required", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    /**
     * Writes the inverted value under both spellings so they agree; otherwise an existing
     * "deathban.enabled" would keep overriding the new "death-ban.enabled" value.
     */
    public void toggleDeathBan() {
        boolean current = isDeathBanEnabled();
        plugin.getConfig().set("deathban.enabled", !current);
        plugin.getConfig().set("death-ban.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    /**
     * Rereads the file, which drops in-memory changes that were not saved, then refreshes the
     * cached reference.
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public boolean isKeepInventoryEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("keep-inventory.enabled", true);
    }
    
    public boolean isResourcePackEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("resource-pack.enabled", true);
    }
    
    public boolean isResourcePackRequired() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("resource-pack.required", true);
    }
    
    public String getResourcePackPrompt() {
        if (config == null) {
            config = plugin.getConfig();
        }
        // The default already carries a section-sign colour code, so it needs no '&' translation.
        return config.getString("resource-pack.prompt", "§cHardcore Hearts Resource Pack Required!");
    }
    
    public boolean isChatRestrictionEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("chat-restriction.enabled", false);
    }
    
    public void toggleChatRestriction() {
        boolean current = isChatRestrictionEnabled();
        plugin.getConfig().set("chat-restriction.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    // Randomizer settings
    public boolean isRandomizerEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("randomizer.enabled", false);
    }
    
    public void toggleRandomizer() {
        boolean current = isRandomizerEnabled();
        plugin.getConfig().set("randomizer.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public int getRandomizerInterval() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getInt("randomizer.interval", 300);
    }
    
    public boolean isRandomizerNickEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("randomizer.change-nick", true);
    }
    
    /**
     * Ignores the "randomizer.change-skin" key entirely.
     */
    public boolean isRandomizerSkinEnabled() {
        return false; // Skin randomizer disabled
    }
    
    public void toggleRandomizerNick() {
        boolean current = isRandomizerNickEnabled();
        plugin.getConfig().set("randomizer.change-nick", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    /**
     * Only persists the key; isRandomizerSkinEnabled never reads it back.
     */
    public void toggleRandomizerSkin() {
        plugin.getConfig().set("randomizer.change-skin", false); // Always false
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    // Server Optimization settings
    public boolean isOptimizationEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("optimization.enabled", false);
    }
    
    public void toggleOptimization() {
        boolean current = isOptimizationEnabled();
        plugin.getConfig().set("optimization.enabled", !current);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
    
    public int getOptimizationViewDistance() {
        if (config == null) {
            config = plugin.getConfig();
        }
        // Config values are returned as-is, with no range checks; the defaults apply only when the
        // key is absent.
        return config.getInt("optimization.view-distance", 2);
    }
    
    public int getOptimizationSimulationDistance() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getInt("optimization.simulation-distance", 2);
    }
    
    public int getOptimizationEntityTrackingRange() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getInt("optimization.entity-tracking-range", 32);
    }

    public boolean isFreezeEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        return config.getBoolean("server-freeze.enabled", false);
    }

    /**
     * Takes the target state directly instead of inverting it, so calling it twice with true
     * leaves freeze enabled.
     */
    public void setFreezeEnabled(boolean enabled) {
        plugin.getConfig().set("server-freeze.enabled", enabled);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    public boolean isRecordModeGlobalEnabled() {
        if (config == null) {
            config = plugin.getConfig();
        }
        // Reads "record-mode.global", a different section from the "recording-mode" keys read by
        // the command listener.
        return config.getBoolean("record-mode.global", false);
    }

    public void setRecordModeGlobalEnabled(boolean enabled) {
        plugin.getConfig().set("record-mode.global", enabled);
        plugin.saveConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }
}
