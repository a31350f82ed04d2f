/*
 * Covers /smp nick and resetnick. A nickname replaces the name, display name, list name, profile
 * and custom name, and is stored in playerdata.yml. It is reapplied after rejoin and respawn, and
 * an admin can set or reset it. It is refused when too short, malformed, reserved or already taken
 * as a real name.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class NicknameTest extends ServerTest {
    @Override
    String settings() {
        // With the death ban off, Alice stays online through her death and can respawn.
        return "deathban:\n  enabled: false\n";
    }

    @Test
    void nickRenamesStoresAndIsReappliedOnRejoinAndRespawn() throws Exception {
        run("join Alice op", "tick 11");
        assertHas(run("cmd Alice smp nick Zed"), "[to Alice] Your nickname has been set to: Zed");
        assertNames("Zed");
        assertTrue(read("playerdata.yml").contains("value: Zed"));
        // Right after the rejoin the display name is still the real one; the nick returns only
        // after the following 11 ticks.
        assertHas(run("quit Alice", "join Alice op", "show Alice"), "display name: Alice");
        run("tick 11");
        assertNames("Zed");
        assertHas(run("cmd Alice smp nick off"), "[to Alice] Your nickname has been reset!");
        assertNames("Alice");
        // Kai is set while Alice is dead, so respawn is the first point where it gets applied.
        run("die Alice", "tick 3", "cmd Alice smp nick Kai");
        // the stand-in keeps names across respawn; drop one as a fresh entity would, to see it reapplied
        Bukkit.getPlayerExact("Alice").setPlayerListName("Alice");
        run("respawn Alice", "tick 2");
        assertNames("Kai");
        run("cmd Alice smp nick reset");
        assertNames("Alice");
    }

    @Test
    void adminSetsAnotherPlayersNick() {
        run("join Alice op", "join Bob", "tick 11");
        List<String> out = run("cmd Alice smp nick Zed Bob", "show Bob");
        assertHas(out, "[to Alice] Set Bob's nickname to: Zed");
        assertHas(out, "[to Bob] Your nickname has been set to: Zed by an admin!");
        assertHas(out, "[show Bob] display name: Zed");
    }

    @Test
    void adminResetsAnotherPlayersNickByNickOrRealName() {
        run("join Alice op", "join Bob op", "tick 11", "cmd Bob smp nick Zed");
        // The target is found by its nickname Zed, and the reply names the real player Bob.
        List<String> out = run("cmd Alice smp resetnick Zed", "show Bob");
        assertHas(out, "[to Alice] Reset Bob's nickname!");
        assertHas(out, "[to Bob] Your nickname has been reset by an admin!");
        assertHas(out, "[show Bob] display name: Bob");
        run("cmd Bob smp nick Zed");
        assertHas(run("cmd Alice smp resetnick Bob"), "[to Bob] Your nickname has been reset by an admin!");
    }

    @Test
    void nickIsRefused() {
        run("join Alice op", "join Bob", "tick 11");
        // ab has two characters, one below the minimum of 3.
        assertHas(run("cmd Alice smp nick ab"), "[to Alice] Nickname must be between 3 and 16 characters!");
        assertHas(run("cmd Alice smp nick bad-name"), "[to Alice] Nickname can only contain letters, numbers and underscores!");
        assertHas(run("cmd Alice smp nick Admin"), "[to Alice] That nickname is not available!");
        // Admin is refused, and bob matches Bob's real name ignoring case.
        assertHas(run("cmd Alice smp nick bob"), "[to Alice] That nickname is not available!");
        assertHas(run("cmd Alice smp nick Zed Nobody"), "[to Alice] Player not found!");
        assertHas(run("cmd Alice smp resetnick Nobody"), "[to Alice] Player not found!");
        assertHas(run("cmd Bob smp nick Zed"), "[to Bob] You don't have permission!");
        assertHas(run("show Alice"), "display name: Alice");
    }

    private void assertNames(String name) {
        List<String> out = run("show Alice");
        for (String line : new String[]{"name: ", "display name: ", "list name: ", "profile: "})
            assertHas(out, "[show Alice] " + line + name);
        // Without a nick the custom name is absent and hidden; with one it shows the nick and is
        // visible.
        assertHas(out, "custom name: " + (name.equals("Alice") ? "none (hidden)" : name + " (visible)"));
    }
}
