// Stand-in of the Bukkit API class org.bukkit.event.server.ServerCommandEvent.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;

/**
 * Bukkit's class also has getHandlers and getHandlerList; this stub declares neither.
 */
public class ServerCommandEvent extends ServerEvent implements Cancellable {
    private final CommandSender sender;
    private String command;
    private boolean cancelled;

    public ServerCommandEvent(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String message) {
        this.command = message;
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
