// Stand-in of the Bukkit API class org.bukkit.event.player.AsyncPlayerPreLoginEvent (only the members used here).
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * Name and address are ignored here, while Bukkit's event keeps them for getName and
     * getAddress.
     */
    public AsyncPlayerPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
