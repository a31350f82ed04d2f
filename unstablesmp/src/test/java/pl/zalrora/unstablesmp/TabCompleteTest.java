/*
 * Checks tab completion by running scripted join, tick, command and tab steps, then matching the
 * "[tab]" output line.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TabCompleteTest extends ServerTest {
    @Test
    void completesUnstablesmpAndDeathban() {
        // Alice renames Bob to Zed, so the nickname Zed can show up in the completions below.
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp nick Zed Bob");
        assertHas(run("tab Alice smp de"), "[tab] deathban, deathbanbypass, debug");
        assertHas(run("tab Alice smp immortality z"), "[tab] Zed");
        assertHas(run("tab console deathban "), "[tab] check, list, pardon");
        // Pardon offers "all" plus the names Alice and Bob and the nickname Zed.
        assertHas(run("tab Alice deathban pardon "), "[tab] all, Alice, Bob, Zed");
    }

    @Test
    void offersNothingForUnknownSubcommandsOrNames() {
        run("join Alice op");
        // With nothing to offer, the first output line is exactly "[tab]".
        assertEquals("[tab]", run("tab Alice smp bogus ").get(0));
        assertEquals("[tab]", run("tab console deathban check x").get(0));
    }
}
