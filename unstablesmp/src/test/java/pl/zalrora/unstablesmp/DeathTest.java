/*
 * Covers what a death does. The nickname and skin are reset, and the inventory stays out of the
 * drops and comes back on respawn. The death sound reaches only nearby players in the same world,
 * and the death ban kicks and blocks login until it runs out.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class DeathTest extends ServerTest {
    @Override
    String settings() {
        // A one-second ban keeps the expiry test short.
        return "deathban:\n  duration-seconds: 1\n";
    }

    @Test
    void deathResetsNickAndSkinAndKeepsInventoryForRespawn() {
        run("join Alice op", "tick 11", "cmd Alice smp nick Zed", "cmd Alice smp skin Steve", "tick 2", "give Alice diamond 5");
        assertEquals("Steve", skinOf("Alice"));
        // The bypass is granted by the nickname Zed, so Alice stays online to respawn and get her
        // diamonds back.
        List<String> out = run("cmd Alice smp deathbanbypass Zed", "die Alice", "tick 2", "show Alice");
        assertHas(out, "[drops Alice] 0 items");
        assertHas(out, "[show Alice] display name: Alice");
        assertLacks(out, "DIAMOND");
        assertEquals("Alice", skinOf("Alice"));
        assertHas(run("respawn Alice", "show Alice"), "[show Alice] slot 0: DIAMOND x5");
    }

    @Test
    void deathSoundReachesOnlyPlayersNearbyInTheSameWorld() {
        // Bob is 500 blocks from Alice and hears the sound, Carl is farther away, and Dan is in
        // the nether.
        List<String> out = run("join Alice", "join Bob", "join Carl", "join Dan", "move Bob 300 64 400", "move Carl 400 64 400",
                "move Dan 0 64 0 world_nether", "die Alice");
        assertHas(out, "[sound Alice] ENTITY_WITHER_SPAWN");
        assertHas(out, "[sound Bob] ENTITY_WITHER_SPAWN");
        assertLacks(out, "[sound Carl]");
        assertLacks(out, "[sound Dan]");
    }

    @Test
    void deathBansKicksAndRefusesLoginUntilItExpires() throws Exception {
        List<String> out = run("join Bob", "tick 11", "die Bob", "tick");
        assertHas(out, "[kick Bob] YOU DIED!");
        assertHas(run("join Bob"), "[kick Bob] YOU DIED!\nReason: Deathban");
        // Sleeping 1100 ms passes the 1000 ms ban with a margin.
        Thread.sleep(1100);
        assertLacks(run("join Bob"), "[kick Bob]");
        assertNotNull(Bukkit.getPlayerExact("Bob"));
    }
}
