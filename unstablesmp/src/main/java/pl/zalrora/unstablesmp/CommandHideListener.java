/*
 * Removes this plugin's command names, aliases and namespaced forms from the command list sent to
 * non-operator players, so their client does not suggest them.
 */
package pl.zalrora.unstablesmp;

import java.util.Iterator;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

public class CommandHideListener implements Listener {
    @EventHandler
    public void onCommandSend(PlayerCommandSendEvent event) {
        Player player = event.getPlayer();
        if (player.isOp()) return;
        Iterator<String> it = event.getCommands().iterator();
        while (it.hasNext()) {
            // Lowercased before matching; the prefix checks drop namespaced entries such as
            // smp:fastregen.
            String cmd = it.next().toLowerCase();
            if (cmd.equals("unstablesmp") || cmd.equals("usmp") || cmd.equals("smp")
                    || cmd.equals("immortal") || cmd.equals("immo") || cmd.equals("immortality")
                    || cmd.equals("fastregen") || cmd.equals("fr") || cmd.equals("regen")
                    || cmd.equals("antiarmor") || cmd.equals("aa") || cmd.equals("armorbreak")
                    || cmd.startsWith("unstablesmp:") || cmd.startsWith("usmp:") || cmd.startsWith("smp:")) {
                it.remove();
            }
        }
    }
}
