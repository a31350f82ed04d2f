/*
 * Appends timestamped admin action lines to a log file in the plugin folder. The file name and the
 * on/off switch are read from the config on every call.
 */
package pl.zalrora.unstablesmp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

public final class AdminLogManager {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final UnstableSMP plugin;

    public AdminLogManager(UnstableSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * Synchronized so lines from different threads do not interleave. Write failures become logged
     * warnings and are not thrown to the caller.
     */
    public synchronized void log(String action) {
        if (!plugin.getConfig().getBoolean("admin-logs.enabled", true)) return;
        File file = new File(plugin.getDataFolder(), plugin.getConfig().getString("admin-logs.file", "admin-actions.log"));
        // Creates the parent folder, which matters when the configured file name includes
        // subfolders.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write("[" + FORMAT.format(LocalDateTime.now()) + "] " + action + System.lineSeparator());
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Could not write admin action log", ex);
        }
    }
}
