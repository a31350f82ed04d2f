/*
 * Drives the /unstablesmp randomnick subcommands through console lines. It checks the replies to
 * the op, the names shown for each player, the stats counts and the entries appended to
 * admin-actions.log. Every test starts from a five-line nickname file written before start, and
 * three of its lines count as usable, so the counts in the assertions can be worked out by hand.
 * Players are joined and 11 ticks run before any command is issued.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** /unstablesmp randomnick: assign, all, clear, reload and stats, over a list of three valid names. */
class RandomNickCommandTest extends ServerTest {
    /**
     * The three usable entries. The stats test counts the other two lines as one invalid and one
     * duplicate.
     */
    private static final Set<String> NICKS = Set.of("Fox", "Owl", "Bear");

    @Override
    String settings() {
        // This is written into the data folder before the server starts, so the plug-in loads this
        // list. The empty return leaves config.yml with only the skins section.
        write("random-nicks.txt", "Fox\nOwl\nBear\nno way\nfox\n");
        return "";
    }

    @Test
    void assignGivesAPlayerAFreeNickname() throws IOException {
        run("join Alice op", "join Bob", "tick 11");
        // Kept aside because the reply must be checked in this command's own output, which run
        // returns apart from the lines of later commands.
        List<String> out = run("cmd Alice smp randomnick Bob");
        String nick = show("Bob", "name");
        assertTrue(NICKS.contains(nick), nick);
        // Three usable names less the one given to Bob leaves 2 available.
        assertHas(run("cmd Alice smp randomnick stats"), "[to Alice] Available: 2 Used: 1");
        assertHas(out, "[to Alice] Bob now has the random nickname " + nick);
        String log = read("admin-actions.log");
        // Only the text up to the opening parenthesis is matched; the rest of the entry is not
        // checked.
        assertTrue(log.contains("Alice assigned random nickname " + nick + " to Bob ("), log);
    }

    @Test
    void allRenamesEveryEligiblePlayer() throws IOException {
        run("join Alice op", "join Bob", "join Carl", "join Dan", "tick 11");
        // The op Alice is not counted. Bob, Carl and Dan are three eligible players for exactly
        // three names, so none is skipped.
        assertHas(run("cmd Alice smp randomnick all"), "[to Alice] Renamed 3 players; 0 eligible players were skipped.");
        // Set equality shows the three players got three different names and the whole list was
        // used.
        assertEquals(NICKS, Set.of(show("Bob", "name"), show("Carl", "name"), show("Dan", "name")));
        assertEquals("Alice", show("Alice", "name"));
        // Naming the op directly is allowed, but with the list used up the reply is a refusal.
        assertHas(run("cmd Alice smp randomnick Alice"), "[to Alice] No free random nickname for Alice!");
        assertHas(run("cmd Alice smp randomnick stats"), "[to Alice] Available: 0 Used: 3");
        assertTrue(read("admin-actions.log").contains("Alice assigned random nicknames to 3 players"));
    }

    @Test
    void allWithTooFewNicknamesRenamesNobody() {
        run("join Alice op", "join Bob", "join Carl", "join Dan", "join Eve", "tick 11");
        // Four eligible players against three names: the command refuses as a whole instead of
        // renaming three of them.
        assertHas(run("cmd Alice smp randomnick all"), "[to Alice] Not enough free random nicknames (3 for 4 players); nobody was renamed.");
        assertEquals(List.of("Bob", "Carl", "Dan", "Eve"), List.of(show("Bob", "name"), show("Carl", "name"), show("Dan", "name"), show("Eve", "name")));
        assertHas(run("cmd Alice smp randomnick stats"), "[to Alice] Available: 3 Used: 0");
    }

    @Test
    void clearOnlineOfflineAndAll() throws IOException {
        // After this line all three names are in use, one each for Bob, Carl and Dan.
        run("join Alice op", "join Bob", "join Carl", "join Dan", "tick 11", "cmd Alice smp randomnick all");
        // Only the start of the reply is matched; afterwards Bob shows his own name again.
        assertHas(run("cmd Alice smp randomnick clear Bob"), "[to Alice] Cleared the random nickname of ");
        assertEquals("Bob", show("Bob", "name"));
        // A second clear on the same player finds nothing to clear.
        assertHas(run("cmd Alice smp randomnick clear Bob"), "[to Alice] Bob has no random nickname.");
        // Clearing also works while Carl is offline, and his own name is shown once he rejoins and
        // 11 ticks pass.
        assertHas(run("quit Carl", "cmd Alice smp randomnick clear Carl"), "[to Alice] Cleared the random nickname of ");
        run("join Carl", "tick 11");
        assertEquals("Carl", show("Carl", "name"));
        // With no argument every remaining nickname is cleared; only Dan still had one, hence 1.
        assertHas(run("cmd Alice smp randomnick clear"), "[to Alice] Cleared 1 random nicknames.");
        assertEquals("Dan", show("Dan", "name"));
        // All three names are free again.
        assertHas(run("cmd Alice smp randomnick stats"), "[to Alice] Available: 3 Used: 0");
        String log = read("admin-actions.log");
        assertTrue(log.contains("Alice cleared the random nickname of ") && log.contains("Alice cleared 1 random nicknames"), log);
    }

    @Test
    void statsAndReloadCountTheList() throws IOException {
        run("join Alice op");
        List<String> out = run("cmd Alice smp randomnick stats");
        // All five lines of the file are counted, including the invalid and duplicate ones.
        assertHas(out, "[to Alice] File: random-nicks.txt (5 lines)");
        assertHas(out, "[to Alice] Valid: 3 Invalid: 1 Duplicates: 1");
        assertHas(out, "[to Alice] Available: 3 Used: 0");
        // Appending a fourth usable name changes nothing until reload, after which the file has 6
        // lines and 4 names are available.
        Files.writeString(dataFile("random-nicks.txt").toPath(), "Wolf\n", StandardOpenOption.APPEND);
        out = run("cmd Alice smp randomnick reload");
        assertHas(out, "[to Alice] Random nickname list reloaded.");
        assertHas(out, "[to Alice] File: random-nicks.txt (6 lines)");
        assertHas(out, "[to Alice] Available: 4 Used: 0");
    }
}
