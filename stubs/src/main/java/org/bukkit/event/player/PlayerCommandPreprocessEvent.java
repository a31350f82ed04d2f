// Stand-in of the Bukkit API class org.bukkit.event.player.PlayerCommandPreprocessEvent (only the members used here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {
    private String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * This accepts null or empty text, while Bukkit's setMessage throws IllegalArgumentException
     * for both.
     */
    public void setMessage(String command) {
        this.message = command;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
