// Stand-in of the Bukkit API class org.bukkit.event.player.PlayerResourcePackStatusEvent (only the members used here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerResourcePackStatusEvent extends PlayerEvent {
    public enum Status { SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, ACCEPTED, DOWNLOADED, INVALID_URL, FAILED_RELOAD, DISCARDED }

    private final Status status;

    public PlayerResourcePackStatusEvent(Player who, Status resourcePackStatus) {
        super(who);
        this.status = resourcePackStatus;
    }

    public Status getStatus() {
        return status;
    }
}
