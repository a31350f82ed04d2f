/*
 * Covers the /unstablesmp subcommands other than randomnick: reload, the admin menu and its player
 * pages, nicknames, status and debug output, the two recording switches, death bans, refusals and
 * per-player language. The random nickname list holds one name, so a player given a random
 * nickname gets Ghost and the list is then used up. Results are read from replies, show lines, the
 * inventory lines printed when a menu opens or changes, and admin-actions.log.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The /unstablesmp subcommands (randomnick has its own class), the admin menu and the replies' language. */
class SubcommandTest extends ServerTest {
    /** A list of one random nickname, so the one handed out is known. */
    @Override
    String settings() {
        write("random-nicks.txt", "Ghost\n");
        return "";
    }

    @Test
    void reloadFromPlayerAndConsoleReadsTheFilesAgain() throws IOException {
        run("join Alice op");
        // Editing the English messages file changes the label the status reply uses once the files
        // are reloaded.
        write("messages/en.yml", read("messages/en.yml").replace("Record Mode Global:", "Recording everywhere:"));
        assertHas(run("cmd Alice smp reload"), "[to Alice] UnstableSMP config reloaded!");
        assertHas(run("cmd Alice smp recording status"), "[to Alice] Recording everywhere: OFF");
        // The list grows to two names and is reloaded from the console, which gets the same reply.
        write("random-nicks.txt", "Ghost\nShade\n");
        assertHas(run("smp reload"), "[console] UnstableSMP config reloaded!");
        // The trailing space keeps a longer number such as 20 from matching.
        assertHas(run("cmd Alice smp randomnick stats"), "[to Alice] Valid: 2 ");
    }

    @Test
    void adminMenuButtonsWork() throws IOException {
        // Bob takes Ghost, the only name on the list.
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp randomnick Bob");
        List<String> out = run("cmd Alice smp admin");
        assertHas(out, "[inventory Alice] UnstableSMP Admin");
        // Slot 16 shows the global recording switch; clicking it turns it on and redraws the menu
        // with ON.
        assertHas(out, "16 SPYGLASS Recording Mode | Global: OFF");
        assertHas(run("click Alice 16"), "16 SPYGLASS Recording Mode | Global: ON");
        // Slot 22 replies with the list stats, and the one name is used by Bob.
        assertHas(run("click Alice 22"), "[to Alice] Available: 0 Used: 1");
        // Slot 10 opens the player list, where Bob's head is labelled with his nickname and real
        // name.
        assertHas(run("click Alice 10"), "1 PLAYER_HEAD Ghost | Real: Bob | Nick: Ghost");
        // Clicking Bob's head opens the per-player settings menu.
        assertHas(run("click Alice 1"), "[inventory Alice] Admin Player Settings");
        // The five clicks turn on Bob's four toggles and clear his random nickname, as the show
        // line, the status reply and the log confirm.
        out = run("click Alice 10", "click Alice 11", "click Alice 12", "click Alice 13", "click Alice 14",
                "show Bob", "cmd Alice smp status Bob");
        assertHas(out, "[show Bob] name: Bob");
        for (String line : List.of("Immortality: ON", "Fast Regen: ON", "Anti Armor Break: ON", "Death ban bypass: ON", "Nickname: - (random: OFF)")) {
            assertHas(out, "[to Alice] " + line);
        }
        String log = read("admin-actions.log");
        // Each action must appear in the log with the acting admin's name in front.
        for (String action : List.of("toggled recording mode ON via GUI", "set immortal ON for", "set fast regen ON for",
                "set anti armor ON for", "set deathban bypass ON for", "set cleared random nickname for Bob")) {
            assertTrue(log.contains("Alice " + action), () -> "no \"" + action + "\" in the admin log:\n" + log);
        }
    }

    @Test
    void adminPlayerListHasPages() {
        run("join Alice op");
        // Alice plus P10 to P54 makes 46 online players, more than one page holds.
        for (int i = 10; i < 55; i++) run("join P" + i);
        run("cmd Alice smp admin");
        List<String> out = run("click Alice 10");
        assertHas(out, "[inventory Alice] Players 1/2");
        assertHas(out, "53 ARROW Next");
        // P54 is not on the first page. The Next arrow in slot 53 leads to page 2, where P54 sits
        // in slot 0.
        assertLacks(out, "P54");
        out = run("click Alice 53");
        assertHas(out, "[inventory Alice] Players 2/2");
        assertHas(out, "  0 PLAYER_HEAD P54 |");
        // Slot 45 on page 2 goes back to page 1.
        assertHas(run("click Alice 45"), "[inventory Alice] Players 1/2");
    }

    @Test
    void manualNickReplacesARandomOne() {
        // Bob, an op, holds the random nickname Ghost before he sets his own.
        run("join Alice op", "join Bob op", "tick 11", "cmd Alice smp randomnick Bob");
        assertHas(run("cmd Bob smp nick Zed"), "[to Bob] Your nickname has been set to: Zed");
        List<String> out = run("show Bob", "cmd Alice smp debug player Bob", "cmd Alice smp randomnick stats");
        assertHas(out, "[show Bob] name: Zed");
        // The manual nickname drops the random one: its record shows dashes, and Ghost is free
        // again.
        assertHas(out, "Random nickname: - assigned by - at -");
        assertHas(out, "Used: 0");
    }

    @Test
    void takenNicknamesAreRefusedAndChangeNothing() {
        run("join Alice op", "join Bob op", "join Carl", "tick 11", "cmd Bob smp nick Zed");
        // A different case of Bob's nick Zed, another player's name and Admin are each refused,
        // three refusals in all.
        List<String> out = run("cmd Alice smp nick zed", "cmd Alice smp nick Carl", "cmd Alice smp nick Admin", "show Alice");
        assertEquals(3, out.stream().filter("[to Alice] That nickname is not available!"::equals).count(), out::toString);
        // The refusals leave Alice's display name and stored nickname unchanged.
        assertHas(out, "[show Alice] display name: Alice");
        assertHas(run("cmd Alice smp debug player Alice"), "Nickname: -");
        // Bob's account name stays his while he plays under a nick
        assertHas(run("cmd Alice smp nick Bob"), "[to Alice] That nickname is not available!");
        // the admin path: smp nick <nickname> <player>
        out = run("cmd Alice smp nick Console Carl", "show Carl");
        // Console is refused as Carl's nickname too, and his display name stays.
        assertHas(out, "[to Alice] That nickname is not available!");
        assertHas(out, "[show Carl] display name: Carl");
    }

    @Test
    void statusShowsAPlayersToggles() {
        // The admin switches immortality on for Bob, while Alice switches only-you recording on
        // for herself.
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp immortality Bob", "cmd Alice smp selfrecording on");
        List<String> out = run("cmd Alice smp status Bob");
        assertHas(out, "[to Alice] Status of Bob:");
        assertHas(out, "[to Alice] Immortality: ON");
        assertHas(out, "[to Alice] Record Mode Only You: OFF");
        // Without a name, the status is the sender's own.
        out = run("cmd Alice smp status");
        assertHas(out, "[to Alice] Status of Alice:");
        assertHas(out, "[to Alice] Immortality: OFF");
        assertHas(out, "[to Alice] Record Mode Only You: ON");
        // a nicked player is still found by the name he joined with
        run("cmd Alice smp randomnick Bob");
        assertHas(run("cmd Alice smp status Bob"), "[to Alice] Nickname: Ghost (random: ON)");
    }

    @Test
    void debugPlayerShowsTheStoredRecordOfAnOfflinePlayer() {
        // Bob nicks himself Zed and copies Steve's skin, then Alice finds him by the nick Zed and
        // gives him Ghost. Bob then quits, so debug must read his saved record.
        run("join Alice op", "join Bob op", "tick 11", "cmd Bob smp nick Zed", "cmd Bob smp skin Steve", "tick",
                "cmd Alice smp randomnick Zed", "quit Bob");
        List<String> out = run("cmd Alice smp debug player Bob");
        // The same offline-mode UUID rule that keys playerdata.yml.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8));
        assertHas(out, "[to Alice] UUID: " + bob + " Real name: Bob Nickname: Ghost");
        // The times are matched only by their first character, so their exact value is not pinned.
        assertHas(out, "[to Alice] Random nickname: Ghost assigned by Alice at 2");
        // The manual nick Zed is kept as the previous nickname after the random one replaced it.
        assertHas(out, "[to Alice] Previous nickname: Zed");
        assertHas(out, "[to Alice] Skin source: Steve");
        assertHas(out, "[to Alice] Last saved: 2");
    }

    @Test
    void recordingOnOffStatusIsGlobalAndLogged() throws IOException {
        run("join Alice op");
        // The tick lets the game rule change take effect before rules prints it.
        List<String> out = run("cmd Alice smp recording on", "tick", "rules");
        assertHas(out, "[to Alice] Record Mode Global: ON");
        assertHas(out, "[rules world] sendCommandFeedback=false");
        assertHas(run("cmd Alice smp recording status"), "[to Alice] Record Mode Global: ON");
        out = run("cmd Alice smp recording off", "tick", "rules");
        assertHas(out, "[to Alice] Record Mode Global: OFF");
        assertHas(out, "[rules world] sendCommandFeedback=true");
        String log = read("admin-actions.log");
        // Command toggles are logged as via command, unlike the via GUI entry written from the
        // menu.
        assertTrue(log.contains("Alice toggled recording mode ON via command") && log.contains("Alice toggled recording mode OFF via command"), log);
    }

    @Test
    void selfRecordingIsTheSendersOwn() {
        run("join Alice op", "join Bob op");
        // Alice's only-you mode still changes the world rules, but Bob's own status stays OFF
        // because the switch belongs to the sender.
        List<String> out = run("cmd Alice smp selfrecording on", "tick", "rules", "cmd Bob smp selfrecording status");
        assertHas(out, "[to Alice] Record Mode Only You: ON");
        assertHas(out, "[rules world] sendCommandFeedback=false");
        assertHas(out, "[to Bob] Record Mode Only You: OFF");
        out = run("cmd Alice smp selfrecording off", "tick", "rules", "cmd Alice smp selfrecording status");
        assertHas(out, "[rules world] sendCommandFeedback=true");
        assertHas(out, "[to Alice] Record Mode Only You: OFF");
    }

    @Test
    void deathbanWorksThroughUnstablesmp() throws IOException {
        // Bob dies with the default config, and the ban then shows up under the smp deathban
        // commands.
        run("join Alice op", "join Bob", "die Bob", "tick");
        assertHas(run("cmd Alice smp deathban list"), "[to Alice] - Bob reason: Deathban");
        assertHas(run("cmd Alice smp deathban check Bob"), "[to Alice] Bob is death banned: Deathban");
        assertHas(run("cmd Alice smp deathban pardon Bob"), "[to Alice] Pardoned Bob from the death ban.");
        // After the pardon Bob can join again without a kick.
        assertLacks(run("join Bob"), "[kick Bob]");
        assertTrue(read("admin-actions.log").contains("Alice fully pardoned Bob using /deathban"));
    }

    @Test
    void repliesAreInThePlayersLanguage() {
        // The third word of join sets the client locale, so Pia's replies come in Polish and
        // Ivan's in Russian.
        List<String> out = run("join Pia op pl_PL", "join Ivan op ru_RU", "cmd Pia smp status", "cmd Ivan smp recording status");
        assertHas(out, "[to Pia] Status gracza Pia:");
        assertHas(out, "[to Pia] Nieśmiertelność: WYŁ");
        assertHas(out, "[to Ivan] Глобальный режим записи: ВЫКЛ");
    }

    /* The unstablesmp.admin / unstablesmp.recordmode refusals cannot be reached here: ops hold both by default and the
       stand-in cannot take a node away; on a server a permissions plug-in negating the node for an op reaches them. */
    @Test
    void nonOpsAndTheConsoleAreRefused() {
        run("join Alice op", "join Bob");
        // A non-op is refused, the console is refused status because it needs a player, and the op
        // still gets her reply.
        assertHas(run("cmd Bob smp recording on"), "[to Bob] You don't have permission!");
        assertHas(run("smp status"), "[console] Only players can use this command!");
        assertHas(run("cmd Alice smp recording status"), "[to Alice] Record Mode Global: OFF");
    }

    @Test
    void unknownPlayersAreNamed() {
        run("join Alice op");
        List<String> out = run("cmd Alice smp status Zed", "cmd Alice smp debug player Zed", "cmd Alice smp randomnick Zed",
                "cmd Alice smp randomnick clear Zed");
        // The four commands together must give exactly four not-found replies naming Zed.
        assertEquals(4, out.stream().filter("[to Alice] Player Zed not found!"::equals).count(), out::toString);
    }
}
