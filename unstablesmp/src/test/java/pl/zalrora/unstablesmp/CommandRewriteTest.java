/*
 * Checks that nicknames typed as player arguments are replaced by real names. The test server has
 * no tp or gamemode command, so the rewritten text shows up in its Unknown command reply.
 */
package pl.zalrora.unstablesmp;

import org.junit.jupiter.api.Test;

class CommandRewriteTest extends ServerTest {
    @Test
    void nicknamesInCommandsBecomeRealNames() {
        run("join Alice op", "join Bob", "join Carl", "tick 11", "cmd Alice smp nick Zed Bob", "cmd Alice smp nick Kip Carl");
        assertHas(run("cmd Alice tp Zed Kip"), "Unknown command: tp Bob Carl");
        assertHas(run("tp kip Alice"), "Unknown command: tp Carl Alice");
    }

    @Test
    void onlyPlayerArgumentsOfKnownCommandsAreRewritten() {
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp nick Zed Bob");
        // Only the player argument of gamemode is rewritten. The nick also matches ignoring case,
        // and an unknown command such as foo is left alone.
        assertHas(run("cmd Alice gamemode Zed Zed"), "Unknown command: gamemode Zed Bob");
        assertHas(run("cmd Alice minecraft:kill zed"), "Unknown command: minecraft:kill Bob");
        assertHas(run("foo Zed"), "Unknown command: foo Zed");
    }
}
