/*
 * Checks what the plug-in enforces once chat-restriction, armor-damage-multiplier and optimization
 * are enabled and a resource-pack url is set. The areas covered are who may chat, which commands
 * non-ops are sent, armor wear, view distances and the required pack. Each test uses the op Alice
 * and non-op players, and reads results from show lines or console output.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ServerRulesTest extends ServerTest {
    @Override
    String settings() {
        return "chat-restriction:\n  enabled: true\narmor-damage-multiplier:\n  enabled: true\noptimization:\n  enabled: true\n"
                + "resource-pack:\n  url: http://pack.example/p.zip\n";
    }

    @Test
    void chatNeedsPermissionOrOp() {
        // Carl gets the unstablesmp.chat node, while Bob has neither that node nor op.
        run("join Alice op", "join Bob", "join Carl", "perm Carl unstablesmp.chat");
        List<String> out = run("chat Bob hi");
        assertHas(out, "[to Bob] You don't have permission to chat!");
        assertLacks(out, "<Bob> hi");
        assertHas(run("chat Carl hey"), "[to Alice] <Carl> hey");
        // The op may chat without the node, and Bob, though unable to chat, still receives others'
        // lines.
        assertHas(run("chat Alice yo"), "[to Bob] <Alice> yo");
    }

    @Test
    void pluginCommandsHiddenFromNonOps() {
        run("join Alice op", "join Bob");
        List<String> bob = Arrays.asList(show("Bob", "commands").split(", "));
        // Every name of the plug-in's commands, including aliases and the namespaced form, must be
        // left out of Bob's command list.
        for (String hidden : List.of("unstablesmp", "smp", "usmp", "immortal", "fastregen", "antiarmor", "unstablesmp:smp")) {
            assertFalse(bob.contains(hidden), hidden + " sent to Bob: " + bob);
        }
        // Vanilla commands such as tp are still sent, so only plug-in commands are filtered.
        assertTrue(bob.contains("tp"), bob::toString);
        // The op is still sent the plug-in's commands.
        assertTrue(show("Alice", "commands").contains("unstablesmp"));
    }

    @Test
    void armorWearMultipliedAfterPlayerHitOnNonOps() {
        run("join Alice op", "join Bob", "armor Bob diamond_chestplate 3");
        assertHas(run("show Bob"), "slot 38: DIAMOND_CHESTPLATE x1, damage 3");
        // The same armor line that first gave damage 3 gives 9 for Bob once Alice has hit him,
        // while the op Alice still shows 3 after Bob's hit.
        run("damage Bob 1 by Alice", "armor Bob diamond_chestplate 3", "damage Alice 1 by Bob", "armor Alice diamond_chestplate 3");
        assertHas(run("show Bob"), "slot 38: DIAMOND_CHESTPLATE x1, damage 9");
        assertHas(run("show Alice"), "slot 38: DIAMOND_CHESTPLATE x1, damage 3");
    }

    @Test
    void optimizationDistancesForNonOpsAfter20Ticks() {
        // At 19 ticks the distances are untouched; the 20th tick lowers them for the non-op Bob
        // only.
        run("join Alice op", "join Bob", "tick 19");
        assertHas(List.of(show("Bob", "distances")), "view 10, send 10, simulation 10");
        run("tick");
        assertHas(List.of(show("Bob", "distances")), "view 2, send 2, simulation 2");
        assertHas(List.of(show("Alice", "distances")), "view 10, send 10, simulation 10");
    }

    @Test
    void resourcePackSent20TicksAfterJoinAndDeclineKicks() {
        // Dan leaves before 20 ticks pass, so no pack request is sent to him.
        run("join Bob", "join Carl", "join Dan", "quit Dan");
        assertLacks(run("tick 19"), "[pack");
        List<String> out = run("tick");
        // The request carries the configured url, the required-pack message and a true flag.
        assertHas(out, "[pack Bob] http://pack.example/p.zip Hardcore Hearts Resource Pack Required! true");
        assertLacks(out, "[pack Dan]");
        // Accepting and then loading the pack keeps Carl on the server.
        assertLacks(run("pack Carl accepted", "pack Carl successfully_loaded"), "[kick");
        // Declining the pack, like a failed download, kicks the player with the pack message.
        assertHas(run("pack Bob declined"), "[kick Bob] Hardcore Hearts Resource Pack Required!");
        assertHas(run("pack Carl failed_download"), "[kick Carl] Hardcore Hearts Resource Pack Required!");
    }
}
