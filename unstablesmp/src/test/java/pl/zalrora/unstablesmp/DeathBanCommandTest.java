/*
 * Exercises /deathban and /pardon end to end. Two players are death banned by dying, then listed,
 * checked and pardoned from both the console and an op. The test asserts the replies, the later
 * joins and the admin log lines.
 */
package pl.zalrora.unstablesmp;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DeathBanCommandTest extends ServerTest {
    private void banBobAndCarl() {
        // Bob dies alone and Carl dies to Alice. Both bans get the Deathban reason and no expiry,
        // as never in the list lines shows.
        run("join Alice op", "join Bob", "join Carl", "tick 11", "die Bob", "die Carl by Alice", "tick");
    }

    @Test
    void deathbanListsChecksAndPardons() throws Exception {
        banBobAndCarl();
        List<String> out = run("deathban list", "cmd Alice deathban check Carl");
        assertHas(out, "[console] Death banned players (2):");
        // With no expiry, banValues yields -1, which formats as never.
        assertHas(out, "[console] - Bob reason: Deathban time left: never");
        assertHas(out, "[to Alice] Carl is death banned: Deathban (time left: never)");
        assertHas(run("deathban pardon Bob"), "[console] Pardoned Bob from the death ban.");
        // After Bob's single pardon only Carl is left, so pardon all reports a count of 1.
        assertHas(run("cmd Alice deathban pardon all"), "[to Alice] Pardoned 1 death banned players.");
        assertHas(run("deathban list"), "[console] Nobody is death banned.");
        List<String> joins = run("join Bob", "join Carl");
        assertHas(joins, "[to Carl] Carl joined the game");
        // A pardoned player joins without any kick line.
        assertLacks(joins, "[kick");
        String log = read("admin-actions.log");
        assertHas(List.of(log), "CONSOLE fully pardoned Bob using /deathban");
        assertHas(List.of(log), "Alice pardoned all 1 deathbanned players using /deathban");
    }

    @Test
    void pardonLiftsDeathBanFromConsoleAndOp() throws Exception {
        banBobAndCarl();
        assertHas(run("pardon Bob"), "[console] Pardoned Bob from the UnstableSMP deathban and vanilla ban list.");
        assertHas(run("cmd Alice pardon Carl"), "[to Alice] Pardoned Carl from the UnstableSMP deathban and vanilla ban list.");
        List<String> out = run("join Bob", "join Carl", "deathban list");
        assertHas(out, "[to Bob] Bob joined the game");
        assertHas(out, "[to Carl] Carl joined the game");
        assertHas(out, "Nobody is death banned.");
        // Offline-mode UUIDs come from UUID.nameUUIDFromBytes on "OfflinePlayer:" plus the name;
        // the /pardon log line embeds that UUID.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        assertHas(List.of(read("admin-actions.log")), "CONSOLE fully pardoned Bob (" + bob + ") using /pardon");
    }

    @Test
    void deathbanAndPardonRefusals() {
        run("join Alice op", "join Bob", "tick 11");
        assertHas(run("cmd Bob deathban list"), "[to Bob] You don't have permission!");
        assertHas(run("cmd Alice deathban check Nobody"), "[to Alice] Player Nobody not found!");
        // Alice is online and never died, so both pardon commands answer not banned.
        assertHas(run("deathban pardon Alice"), "[console] Player Alice is not banned.");
        assertHas(run("deathban"), "[console] Usage: /deathban <list|check <player>|pardon <player|all>>");
        assertHas(run("pardon Alice"), "[console] Player Alice is not banned.");
        assertHas(run("pardon"), "[console] Usage: /pardon <player>");
        // A player without op or a pardon permission is left to the server's own /pardon.
        assertHas(run("cmd Bob pardon Alice"), "Unknown command: pardon Alice");
    }
}
