// Stand-in server/console for this project's tests and console: a player known by UUID (and name, if seen) who is offline.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

record StandinOfflinePlayer(UUID id, String name) implements OfflinePlayer {
    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    /**
     * Ignored here; the real server updates its operator list.
     */
    @Override
    public void setOp(boolean value) {
    }
}
