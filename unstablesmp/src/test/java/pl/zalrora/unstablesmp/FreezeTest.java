/*
 * Checks the global freeze. Non-op players cannot move to another block, run commands or chat,
 * while ops and holders of the admin permission are spared. The frozen state is still in force
 * after a restart, and a second toggle lifts it.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class FreezeTest extends ServerTest {
    private double x(String name) {
        return Bukkit.getPlayerExact(name).getLocation().getX();
    }

    @Test
    void freezeStopsNonOpsAndSurvivesRestart() {
        run("join Alice op", "join Bob", "tick 11");
        List<String> out = run("cmd Alice smp freeze");
        assertHas(out, "[to Bob] SERVER HAS BEEN FROZEN by Alice");
        assertHas(out, "[console] SERVER HAS BEEN FROZEN by Alice");
        // Bob's move stays inside his block, so it is allowed and x becomes 0.5, while Alice, an
        // op, moves freely.
        run("move Bob 0.5 64.5 0.5", "move Alice 5 64 0");
        assertEquals(0.5, x("Bob"));
        assertEquals(5, x("Alice"));
        run("move Bob 5 64 0");
        // A move into another block is cancelled, so x stays 0.5.
        assertEquals(0.5, x("Bob"));
        assertHas(run("cmd Bob tp Alice"), "[to Bob] SERVER FROZEN - Commands are disabled!");
        out = run("chat Bob hi");
        assertHas(out, "[to Bob] SERVER FROZEN - Chat is disabled!");
        assertLacks(out, "<Bob> hi");

        restart();
        run("join Alice op", "join Bob", "move Bob 0 64 0 world_nether");
        // After the restart Bob still cannot leave for another world, which proves the freeze was
        // restored.
        assertEquals("world", Bukkit.getPlayerExact("Bob").getWorld().getName());
        assertHas(run("cmd Alice smp freeze"), "[to Bob] SERVER HAS BEEN UNFROZEN by Alice");
        run("move Bob 5 64 0");
        assertEquals(5, x("Bob"));
    }

    @Test
    void freezeRefusesNonOpAndSparesAdmins() {
        run("join Alice op", "join Bob", "join Carl", "tick 11");
        assertHas(run("cmd Bob smp freeze"), "[to Bob] You don't have permission!");
        run("move Bob 5 64 0");
        assertEquals(5, x("Bob"));
        // Carl is no op, but the admin permission alone spares him from both the move and the chat
        // block.
        run("cmd Alice smp freeze", "perm Carl unstablesmp.admin", "move Carl 5 64 0");
        assertEquals(5, x("Carl"));
        assertHas(run("chat Carl hi"), "[to Alice] <Carl> hi");
    }

    @Test
    void frozenPlayerWithPardonPermissionCannotRunCommands() {
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp freeze", "perm Bob minecraft.command.pardon");
        // The freeze handler refuses the command before the pardon listener can take it, even
        // though Bob holds the pardon permission.
        assertHas(run("cmd Bob pardon Alice"), "[to Bob] SERVER FROZEN - Commands are disabled!");
    }
}
