/*
 * Wraps the plugin's configuration file: loadConfig writes the bundled default config to disk when
 * none exists and caches the loaded configuration, and each getter reads one key, falling back to
 * a hard-coded default when that key is missing. loadConfig must run before any getter, because
 * the cached config stays null until then.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final UnstableSMP plugin;
    private FileConfiguration config;

    public ConfigManager(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    // Death Ban
    public boolean isDeathBanEnabled() {
        return config.getBoolean("death-ban.enabled", true);
    }

    public String getDeathBanReason() {
        return config.getString("death-ban.reason", "You Died with a Hardcore Plugin");
    }

    // Proximity Messages
    public boolean isProximityMessagesEnabled() {
        return config.getBoolean("proximity-messages.enabled", true);
    }

    public int getProximityDistance() {
        // Compared against Location.distance in JoinLeaveListener, so this is a radius in blocks;
        // 500 applies when the key is absent.
        return config.getInt("proximity-messages.distance", 500);
    }

    // Wither Sound
    public boolean isWitherSoundEnabled() {
        return config.getBoolean("wither-sound.enabled", true);
    }

    public int getWitherSoundDistance() {
        return config.getInt("wither-sound.distance", 500);
    }
}
