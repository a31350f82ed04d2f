/*
 * Checks enabling and restart. The default files are written, and immortality, a nickname and the
 * freeze set before a restart are all in force afterwards. The restart also leaves backups of
 * player data and config, named with digits and dashes.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {
    @Test
    void enablingWritesFilesAndDataFreezeSurviveRestartWithBackups() throws Exception {
        for (String name : new String[]{"config.yml", "messages/en.yml", "messages/pl.yml", "messages/ru.yml", "random-nicks.txt"})
            assertTrue(dataFile(name).isFile(), name);
        run("join Alice op", "tick 11", "cmd Alice smp immortality Alice", "cmd Alice smp nick Zed", "cmd Alice smp freeze");
        restart();
        String[] backups = dataFile("backups").list();
        assertTrue(String.join(",", backups).matches(".*playerdata-[0-9-]+\\.yml.*"), String.join(",", backups));
        assertTrue(String.join(",", backups).matches(".*config-[0-9-]+\\.yml.*"), String.join(",", backups));
        assertHas(run("join Alice op", "tick 11", "show Alice"), "display name: Zed");
        run("damage Alice 5");
        // Health stays at 20 after 5 damage, so immortality survived the restart.
        assertEquals(20.0, Bukkit.getPlayerExact("Alice").getHealth());
        // Bob, a non-op who joined after the restart, has his command refused.
        assertHas(run("join Bob", "cmd Bob list"), "[to Bob] SERVER FROZEN - Commands are disabled!");
    }
}
