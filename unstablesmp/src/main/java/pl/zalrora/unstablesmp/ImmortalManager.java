/*
 * Reads and writes the immortal flag in each player's data record through PlayerDataManager, keyed
 * by UUID. Both the add and remove calls go through set.
 */
package pl.zalrora.unstablesmp;

import org.bukkit.entity.Player;

/**
 * Stores each player's immortality flag in their player data and saves on every change.
 */
public final class ImmortalManager {
    private final PlayerDataManager dataManager;

    public ImmortalManager(PlayerDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public boolean isImmortal(Player player) {
        return dataManager.get(player.getUniqueId()).immortal;
    }

    public void addImmortal(Player player) {
        set(player, true);
    }

    public void removeImmortal(Player player) {
        set(player, false);
    }

    private void set(Player player, boolean value) {
        dataManager.get(player.getUniqueId()).immortal = value;
        // Saving right after each change keeps the stored data in step, so the flag is in force
        // after a restart.
        dataManager.save(player.getUniqueId());
    }
}
