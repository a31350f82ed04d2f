/*
 * Checks /unstablesmp skin and its reset paths end to end. A copied skin shows in the player's
 * profile textures and is saved as texture, signature and source under the player's UUID in
 * playerdata.yml. Later tests cover the skin coming back on rejoin, going away on death, names the
 * profile service refuses, and how the lookup cache cuts requests to that service.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Skins copied through the loopback profile service stand-in; fetches are async, so `tick` brings the result. */
class SkinTest extends ServerTest {
    /** Without death bans, so a player can die and respawn. */
    @Override
    String settings() {
        return "deathban:\n  enabled: false\n";
    }

    /** The player's skin section in playerdata.yml. */
    private ConfigurationSection stored(String player) {
        // playerdata.yml keys players by the offline-mode UUID derived from "OfflinePlayer:" plus
        // the account name, so the record is found by account name even while the player uses a
        // nickname.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8));
        // The file is loaded afresh on each call, so every check sees what the plug-in last wrote
        // to disk.
        return YamlConfiguration.loadConfiguration(dataFile("playerdata.yml")).getConfigurationSection("players." + id);
    }

    @Test
    void copiesASkinOntoOneself() {
        run("join Alice op", "tick 11");
        // The trailing tick lets the asynchronous fetch finish before the reply and the profile
        // are checked.
        assertHas(run("cmd Alice smp skin Steve", "tick"), "[to Alice] Skin changed successfully!");
        assertEquals("Steve", skinOf("Alice"));
        // The saved texture is the same value the live profile carries, and the saved source is
        // the name that was asked for.
        assertEquals(textures("Alice"), stored("Alice").getString("skin.texture"));
        assertNotNull(stored("Alice").getString("skin.signature"));
        assertEquals("Steve", stored("Alice").getString("skin.source"));
    }

    @Test
    void adminCopiesASkinOntoAnotherPlayer() {
        run("join Alice op", "join Bob", "tick 11");
        List<String> out = run("cmd Alice smp skin Steve Bob", "tick");
        // The admin gets a confirmation and the target is told an admin made the change.
        assertHas(out, "[to Alice] Changed Bob's skin to Steve!");
        assertHas(out, "[to Bob] Your skin has been changed to Steve by an admin!");
        assertEquals("Steve", skinOf("Bob"));
        // Alice's own profile still has no textures, so the admin path changes only the target.
        assertEquals("none", skinOf("Alice"));
        assertEquals(textures("Bob"), stored("Bob").getString("skin.texture"));
        assertEquals("Steve", stored("Bob").getString("skin.source"));
    }

    @Test
    void resetPathsRestoreTheOwnAccountSkin() {
        // Alice takes the nickname Zed before her skin is copied, and all three players copy
        // Steve's skin before any reset.
        run("join Alice op", "join Bob op", "join Carl op", "tick 11", "cmd Alice smp nick Zed",
                "cmd Alice smp skin Steve", "cmd Bob smp skin Steve", "cmd Carl smp skin Steve", "tick");
        // Three reset routes are used: skin reset on oneself, resetskin on another player, and the
        // admin menu opened by a bare smp followed by two clicks.
        List<String> out = run("cmd Alice smp skin reset", "cmd Alice smp resetskin Bob",
                "cmd Carl smp", "click Carl 10", "click Carl 13 right", "tick");
        assertHas(out, "[to Alice] Your skin has been reset!");
        assertHas(out, "[to Bob] Your skin has been reset by an admin!");
        assertHas(out, "[to Carl] Your skin has been reset!");
        // Alice plays as Zed, but her own account is Alice
        for (String player : List.of("Alice", "Bob", "Carl")) {
            // Each player again wears the skin of the own account, and no field of the copied skin
            // stays saved.
            assertEquals(player, skinOf(player));
            assertNull(stored(player).getString("skin.texture"), player);
            assertNull(stored(player).getString("skin.signature"), player);
            assertNull(stored(player).getString("skin.source"), player);
        }
    }

    /* The respawn reapply (RespawnListener) cannot be seen here: death resets the skin and clears the stored one first,
       and the stand-in keeps the profile across a respawn. */
    @Test
    void storedSkinComesBackOnRejoinAndDeathResetsIt() {
        // After quitting and rejoining, the saved skin is put back within 11 ticks.
        run("join Alice op", "tick 11", "cmd Alice smp skin Steve", "tick", "quit Alice", "join Alice", "tick 11");
        assertEquals("Steve", skinOf("Alice"));
        run("die Alice", "respawn Alice", "tick 3");
        assertEquals("Alice", skinOf("Alice"));
        // Death also wipes the saved texture, so the skin would not return on a later rejoin.
        assertNull(stored("Alice").getString("skin.texture"));
    }

    @Test
    void refusedNameChangesNothingAndTellsTheSender() {
        // Both players first get Steve's skin, so any change from the refused lookups below would
        // show.
        run("join Alice op", "join Bob", "tick 11", "cmd Alice smp skin Steve", "cmd Alice smp skin Steve Bob", "tick");
        // The failed lookup leaves Alice's current skin and saved source at Steve.
        assertHas(run("cmd Alice smp skin ab", "tick"), "[to Alice] Failed to fetch skin data! Check console for details.");
        assertEquals("Steve", skinOf("Alice"));
        assertEquals("Steve", stored("Alice").getString("skin.source"));
        List<String> out = run("cmd Alice smp skin a!b Bob", "tick");
        assertHas(out, "[to Alice] Failed to fetch skin data! Check console for details.");
        // When the lookup for Bob fails, Bob is not told anything and his skin stays Steve.
        assertLacks(out, "[to Bob] Your skin has been changed");
        assertEquals("Steve", skinOf("Bob"));
        assertEquals("Steve", stored("Bob").getString("skin.source"));
    }

    @Test
    void cacheServesASecondRequestWithoutAskingTheService() throws IOException {
        run("join Alice op", "join Bob op", "tick 11", "cmd Alice smp skin Steve", "tick");
        // The request count after the first, uncached fetch of Steve.
        int asked = profiles.requests();
        // The lower-case steve is served from the cache without a request, so cached names match
        // regardless of case.
        run("cmd Bob smp skin steve", "tick");
        assertEquals(asked, profiles.requests());
        assertEquals("Steve", skinOf("Bob"));
        // with skins.cache-enabled false both lookups go to the service again
        Files.writeString(dataFile("config.yml").toPath(), read("config.yml").replace("cache-enabled: true", "cache-enabled: false"));
        run("cmd Alice smp reload", "cmd Bob smp skin Steve", "tick");
        // With the cache off, the one fetch of Steve adds two requests, one per lookup.
        assertEquals(asked + 2, profiles.requests());
    }
}
