/*
 * Checks that join, quit and death broadcasts use the nickname, and reach only players within the
 * configured distance of 100 blocks in the same world.
 */
package pl.zalrora.unstablesmp;

import java.util.List;

import org.junit.jupiter.api.Test;

class MessagesTest extends ServerTest {
    @Override
    String settings() {
        // With the death ban off, dying does not kick anyone, so only the broadcasts are seen.
        return "proximity-messages:\n  distance: 100\ndeathban:\n  enabled: false\n";
    }

    /** Carl stands at the edge of the distance, Dan just beyond it, Eve in the other world. */
    private static void assertOnlyNear(List<String> out, String message) {
        assertHas(out, "[to Alice] " + message);
        // Carl at exactly 100 blocks still counts as near, while Dan at 101 does not.
        assertHas(out, "[to Carl] " + message);
        assertLacks(out, "[to Dan] " + message);
        assertLacks(out, "[to Eve] " + message);
        assertLacks(out, "[console] " + message);
    }

    @Test
    void joinQuitAndDeathMessagesUseNickAndProximity() {
        run("join Alice op", "join Bob", "join Carl", "join Dan", "join Eve", "tick 11", "cmd Alice smp nick Zed Bob",
                "move Carl 100 64 0", "move Dan 101 64 0", "move Eve 0 64 0 world_nether");
        List<String> out = run("quit Bob");
        assertOnlyNear(out, "Zed left the game");
        assertLacks(out, "Bob left");
        out = run("join Bob");
        assertOnlyNear(out, "Zed joined the game");
        assertHas(out, "[to Bob] Zed joined the game");
        out = run("tick 11", "die Bob by Alice");
        assertOnlyNear(out, "Zed was slain by Alice");
        assertLacks(out, "Bob was slain");
    }
}
