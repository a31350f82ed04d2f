/*
 * Stores a per-player deathban bypass flag in that player's PlayerDataManager record and saves the
 * record on every change; add and remove delegate to set.
 */
package pl.zalrora.unstablesmp;

import java.util.UUID;

public final class DeathBanBypassManager {
    private final PlayerDataManager dataManager;

    public DeathBanBypassManager(PlayerDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public void addBypass(UUID uuid) {
        set(uuid, true);
    }

    public void removeBypass(UUID uuid) {
        set(uuid, false);
    }

    public boolean hasBypass(UUID uuid) {
        return dataManager.get(uuid).deathBanBypass;
    }

    public void set(UUID uuid, boolean value) {
        dataManager.get(uuid).deathBanBypass = value;
        dataManager.save(uuid);
    }

    public void clearAll() {
        // Intentionally a no-op.
    }
}
