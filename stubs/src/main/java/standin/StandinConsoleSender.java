// Stand-in server/console for this project's tests and console: the console command sender; its messages print as [console].
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

final class StandinConsoleSender implements ConsoleCommandSender {
    private final StandinServer server;

    StandinConsoleSender(StandinServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // A real console writes the message to the server log without this prefix.
        server.output("[console] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(StandinServer.plain(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }
}
