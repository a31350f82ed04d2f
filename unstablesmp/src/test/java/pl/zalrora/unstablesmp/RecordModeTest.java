/*
 * Checks both record modes. In Only You, the enabling op stops seeing other players' chat. Global
 * refuses chat and private-message commands from non-ops and hides join and death lines. Both
 * modes change the world's game rules, which are read back with a tick in between.
 */
package pl.zalrora.unstablesmp;

import java.util.List;

import org.junit.jupiter.api.Test;

class RecordModeTest extends ServerTest {
    @Override
    String settings() {
        // Without death bans, deaths follow the recording rules.
        return "deathban:\n  enabled: false\n";
    }

    @Test
    void onlyYouViewerGetsNoChatFromOthers() {
        run("join Alice op", "join Bob", "join Carl", "tick 11");
        assertHas(run("cmd Alice smp recordmode onlyyou"), "[to Alice] Record Mode: Only You enabled!");
        List<String> out = run("chat Bob hi", "chat Alice me");
        // Alice no longer receives Bob's line, while Carl and the console still do, and her own
        // chat still reaches her.
        assertLacks(out, "[to Alice] <Bob> hi");
        assertHas(out, "[to Carl] <Bob> hi");
        assertHas(out, "[console] <Bob> hi");
        assertHas(out, "[to Alice] <Alice> me");
        // Only You turns off command feedback and command block output but leaves advancement
        // announcements on.
        assertHas(run("tick", "rules"), "[rules world] sendCommandFeedback=false commandBlockOutput=false announceAdvancements=true");
        // The rules come back once the only-you player has left.
        assertHas(run("quit Alice", "tick 2", "rules"), "[rules world] sendCommandFeedback=true commandBlockOutput=true");
        // The non-op Bob cannot switch the mode.
        assertHas(run("cmd Bob smp recordmode onlyyou"), "[to Bob] You don't have permission!");
        // Only onlyyou and global are accepted; any other mode gets the usage line.
        assertHas(run("join Alice op", "cmd Alice smp recordmode all"), "[to Alice] Usage: /unstablesmp recordmode <onlyyou|global>");
    }

    @Test
    void globalRefusesChatAndBlockedCommandsAndSetsRules() {
        run("join Alice op", "join Bob", "tick 11");
        assertHas(run("cmd Alice smp recordmode global"), "[to Alice] Record Mode: Global enabled!");
        // Unlike Only You, Global also turns off advancement announcements.
        assertHas(run("tick", "rules"), "[rules world] sendCommandFeedback=false commandBlockOutput=false announceAdvancements=false");
        List<String> out = run("chat Bob hi");
        assertHas(out, "[to Bob] Record Mode is active globally!");
        assertLacks(out, "<Bob> hi");
        // Both the short msg and the namespaced tell are blocked for the non-op.
        assertHas(run("cmd Bob msg Alice hi"), "[to Bob] This command is disabled during recording mode.");
        assertHas(run("cmd Bob minecraft:tell Alice hi"), "[to Bob] This command is disabled during recording mode.");
        // Chat from the op still goes through while Global is on.
        assertHas(run("chat Alice yo"), "[to Bob] <Alice> yo");
        // The op's msg is not blocked by the plug-in; it reaches the server's own dispatch, which
        // reports it as unknown here.
        assertHas(run("cmd Alice msg Bob hi"), "Unknown command: msg Bob hi");
        // Running global again turns it off, and after a tick all three rules are back to true.
        assertHas(run("cmd Alice smp recordmode global"), "[to Alice] Record Mode: Global disabled!");
        assertHas(run("tick", "rules"), "[rules world] sendCommandFeedback=true commandBlockOutput=true announceAdvancements=true");
    }

    @Test
    void globalHidesJoinAndDeathMessagesButNotKills() {
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp recordmode global");
        // Joins and plain deaths are hidden in Global, while kills by a player and quits are still
        // shown.
        assertLacks(run("join Carl"), "Carl joined the game");
        assertLacks(run("die Bob"), "Bob died");
        assertHas(run("die Carl by Alice"), "[to Alice] Carl was slain by Alice");
        assertHas(run("quit Carl"), "[to Alice] Carl left the game");
    }
}
