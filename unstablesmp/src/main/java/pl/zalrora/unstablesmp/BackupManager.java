/*
 * On plugin start, copies the plugin's data and config YAML files into a backups folder with a
 * timestamp in each name. It then deletes the oldest backups beyond the configured limit.
 */
package pl.zalrora.unstablesmp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;

public final class BackupManager {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");
    private final UnstableSMP plugin;

    public BackupManager(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    public void backupOnStart() {
        if (!plugin.getConfig().getBoolean("backups.enabled", true) || !plugin.getConfig().getBoolean("backups.backup-on-start", true)) return;
        // Missing source files are skipped, and trim runs once after all four copies.
        for (String name : new String[]{"playerdata.yml", "nickname-data.yml", "deathbans.yml", "config.yml"}) backup(name);
        trim();
    }

    private void backup(String name) {
        File source = new File(plugin.getDataFolder(), name);
        if (!source.exists()) return;
        File folder = new File(plugin.getDataFolder(), "backups");
        folder.mkdirs();
        // Strips the extension and adds a timestamp to the second, so playerdata.yml becomes
        // playerdata-<timestamp>.yml. Two backups in the same second replace each other.
        String base = name.substring(0, name.lastIndexOf('.'));
        File target = new File(folder, base + "-" + FORMAT.format(LocalDateTime.now()) + ".yml");
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not back up " + name + ": " + ex.getMessage());
        }
    }

    private void trim() {
        File folder = new File(plugin.getDataFolder(), "backups");
        File[] files = folder.listFiles(File::isFile);
        // The limit is at least 1 and counts every file in the folder together, not each source
        // file separately.
        int max = Math.max(1, plugin.getConfig().getInt("backups.max-backups", 10));
        if (files == null || files.length <= max) return;
        // Sorted newest first by modification time, so the files from index max onward are the
        // oldest and get deleted.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = max; i < files.length; i++) {
            if (!files[i].delete()) {
                plugin.getLogger().warning("Could not delete old backup " + files[i].getName());
            }
        }
    }
}
