/*
 * With the randomizer enabled at interval 1, checks that after 20 ticks the two non-op players
 * carry different names taken from random-nicks.txt, while the op keeps her own.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RandomizerTest extends ServerTest {
    @Override
    String settings() {
        return "randomizer:\n  enabled: true\n  interval: 1\n";
    }

    @Test
    void nonOpsGetRandomNicksFromTheListOpsKeepTheirNames() throws Exception {
        run("join Alice op", "join Bob", "join Carl", "tick 20");
        // No list is written in settings(), so the names are checked against the file the plug-in
        // holds in its data folder by this point.
        List<String> nicks = read("random-nicks.txt").lines().toList();
        String bob = show("Bob", "name");
        String carl = show("Carl", "name");
        assertTrue(nicks.contains(bob), bob + " not in " + nicks);
        assertTrue(nicks.contains(carl), carl + " not in " + nicks);
        assertNotEquals(bob, carl);
        assertEquals("Alice", show("Alice", "name"));
    }
}
