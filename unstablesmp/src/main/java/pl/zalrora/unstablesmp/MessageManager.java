/*
 * Loads per-language message files and turns message keys into colored text for a player. reload
 * copies the bundled en, pl and ru files into the messages folder when they are missing, then
 * caches each parsed file. get picks a language, falls back where needed, fills placeholders and
 * translates & color codes, and send delivers the result.
 */
package pl.zalrora.unstablesmp;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class MessageManager {
    private final UnstableSMP plugin;
    private final PlaceholderManager placeholders;
    private final Map<String, YamlConfiguration> languages = new HashMap<>();

    public MessageManager(UnstableSMP plugin, PlaceholderManager placeholders) {
        this.plugin = plugin;
        this.placeholders = placeholders;
        reload();
    }

    public void reload() {
        // Clearing first means a reload drops every cached language before the three files are
        // read again from disk.
        languages.clear();
        File folder = new File(plugin.getDataFolder(), "messages");
        folder.mkdirs();
        for (String lang : new String[]{"en", "pl", "ru"}) {
            File file = new File(folder, lang + ".yml");
            if (!file.exists()) {
                plugin.saveResource("messages/" + lang + ".yml", false);
            }
            languages.put(lang, YamlConfiguration.loadConfiguration(file));
        }
    }

    public String get(Player player, String key, Map<String, String> extra) {
        String fallback = plugin.getConfig().getString("language.fallback", "en").toLowerCase(Locale.ROOT);
        String lang = plugin.getConfig().getString("language.default", "en").toLowerCase(Locale.ROOT);
        // When player locale is enabled, the client's language code replaces the configured
        // default, e.g. locale pl_PL gives "pl".
        if (player != null && plugin.getConfig().getBoolean("language.use-player-locale", true)) {
            lang = player.locale().getLanguage().toLowerCase(Locale.ROOT);
        }
        // A language with no loaded file uses the fallback file; a key missing from the chosen
        // file is looked up again in the fallback, and as a last resort a visible "Missing
        // message" text is returned instead of null.
        YamlConfiguration selected = languages.getOrDefault(lang, languages.get(fallback));
        String raw = selected == null ? null : selected.getString(key);
        if (raw == null && languages.get(fallback) != null) {
            raw = languages.get(fallback).getString(key);
        }
        if (raw == null) {
            raw = "&cMissing message: " + key;
        }
        // Placeholders are filled before color translation, so & codes inside substituted values
        // also turn into colors.
        return ChatColor.translateAlternateColorCodes('&', placeholders.applyPlaceholders(raw, player, extra));
    }

    /**
     * player must be non-null here, because it is the recipient of the message.
     */
    public void send(Player player, String key, Map<String, String> extra) {
        player.sendMessage(get(player, key, extra));
    }
}
