// Stand-in of the Bukkit API interface org.bukkit.plugin.Plugin (only the members this project calls).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    File getDataFolder();

    FileConfiguration getConfig();

    void saveConfig();

    void saveDefaultConfig();

    void saveResource(String resourcePath, boolean replace);

    void reloadConfig();

    Server getServer();

    boolean isEnabled();

    void onDisable();

    void onEnable();

    Logger getLogger();

    String getName();
}
