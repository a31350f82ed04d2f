// Stand-in of the Bukkit API class org.bukkit.event.player.PlayerCommandSendEvent.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    /** The mutable collection of command labels the client will know; remove entries to hide them. */
    public Collection<String> getCommands() {
        return commands;
    }
}
