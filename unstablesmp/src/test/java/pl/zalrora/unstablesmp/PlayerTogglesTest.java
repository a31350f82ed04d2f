/*
 * Checks the per-player toggles and their command aliases. Immortality blocks damage, fast regen
 * heals faster at high food, anti armor break keeps armor undamaged, and death ban bypass prevents
 * the kick on death. Each command refuses a sender without permission or an unknown player.
 */
package pl.zalrora.unstablesmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class PlayerTogglesTest extends ServerTest {
    @Test
    void immortalityTogglesAndBlocksDamage() {
        List<String> out = run("join Alice op", "join Bob", "tick 11", "cmd Alice smp immortality Bob", "damage Bob 5");
        assertHas(out, "[to Alice] Bob is now immortal!");
        assertHas(out, "[to Bob] You are now immortal!");
        // Health stays at 20 while immortal. After each toggle off, 5 damage lowers it: 20 to 15,
        // then 15 to 10.
        assertEquals(20.0, health());
        assertHas(run("cmd Alice immortal Bob", "damage Bob 5"), "[to Alice] Immortality for Bob: false");
        assertEquals(15.0, health());
        // immo and the console command immortality reach the same toggle, which keeps flipping the
        // one stored flag.
        assertHas(run("cmd Alice immo Bob"), "Immortality for Bob: true");
        assertHas(run("immortality Bob", "damage Bob 5"), "[console] Immortality for Bob: false");
        assertEquals(10.0, health());
    }

    @Test
    void fastRegenHealsAtHighFoodAndDoublesFoodGains() {
        List<String> out = run("join Alice op", "join Bob", "cmd Alice smp fastregen Bob", "eat Bob 10", "damage Bob 4", "tick 20");
        assertHas(out, "[to Alice] Bob now has Fast Regen!");
        assertHas(out, "[to Bob] You now have Fast Regen!");
        // At food 10 no healing happens in 20 ticks, so the 4 damage stays: 20 - 4 = 16.
        assertEquals(16.0, health());
        run("eat Bob 14", "tick 20");
        assertEquals(18, Bukkit.getPlayerExact("Bob").getFoodLevel());
        // At food 18, health rises one point per 20 ticks: 16 to 17, then to 18.
        assertEquals(17.0, health());
        run("tick 20");
        assertEquals(18.0, health());
        assertHas(run("cmd Alice fr Bob", "tick 20", "eat Bob 19"), "[to Alice] Bob no longer has Fast Regen!");
        // With fast regen off, health stays at 18 over the next 20 ticks.
        assertEquals(18.0, health());
        assertEquals(19, Bukkit.getPlayerExact("Bob").getFoodLevel());
        assertHas(run("fastregen Bob"), "[console] Bob now has Fast Regen!");
    }

    @Test
    void antiArmorStopsArmorWear() {
        List<String> out = run("join Alice op", "join Bob", "cmd Alice smp antiarmor Bob", "armor Bob diamond_chestplate 3", "show Bob");
        assertHas(out, "[to Alice] Bob now has Anti Armor Break!");
        // With anti armor on, 3 points of wear leave the chestplate in slot 38 at damage 0.
        assertHas(out, "slot 38: DIAMOND_CHESTPLATE x1, damage 0");
        out = run("cmd Alice aa Bob", "armor Bob diamond_chestplate 3", "show Bob");
        assertHas(out, "[to Alice] Anti armor for Bob: false");
        // Once the aa alias turns anti armor off, the same wear shows as damage 3.
        assertHas(out, "slot 38: DIAMOND_CHESTPLATE x1, damage 3");
        // The armorbreak alias turns anti armor back on, this time from the console, and protects
        // the helmet in slot 39.
        assertHas(run("armorbreak Bob", "armor Bob diamond_helmet 2", "show Bob"), "slot 39: DIAMOND_HELMET x1, damage 0");
    }

    @Test
    void deathBanBypassHolderIsNotBanned() {
        List<String> out = run("join Alice op", "join Bob", "cmd Alice smp deathbanbypass Bob", "die Bob", "tick 2");
        assertHas(out, "[to Alice] Bob now has death ban bypass!");
        assertHas(out, "[to Bob] You now have death ban bypass!");
        assertLacks(out, "[kick Bob]");
        // Toggling the bypass a second time removes it, so the next death kicks.
        out = run("respawn Bob", "cmd Alice smp deathbanbypass Bob", "die Bob", "tick 2");
        assertHas(out, "[to Alice] Bob no longer has death ban bypass!");
        assertHas(out, "[kick Bob] YOU DIED!");
    }

    @Test
    void togglesAreRefused() {
        run("join Alice op", "join Bob", "tick 11");
        assertHas(run("cmd Bob immortal Bob"), "[to Bob] You do not have permission.");
        // fastregen uses its own wording for a missing permission, unlike immortal and antiarmor.
        assertHas(run("cmd Bob fastregen Bob"), "[to Bob] You don't have permission to use this!");
        assertHas(run("cmd Bob antiarmor Bob"), "[to Bob] You do not have permission.");
        assertHas(run("cmd Bob smp deathbanbypass Bob"), "[to Bob] You don't have permission!");
        assertHas(run("cmd Alice smp immortality Nobody"), "[to Alice] Player not found!");
        assertHas(run("cmd Alice immortal Nobody"), "[to Alice] Player not found.");
        assertHas(run("cmd Alice fastregen"), "[to Alice] Usage: /fastregen <player>");
        // The admin permission alone is enough for /immortal, even without the immortal
        // permission.
        assertHas(run("perm Bob unstablesmp.admin", "cmd Bob immortal Bob"), "[to Bob] Immortality for Bob: true");
    }

    private double health() {
        return Bukkit.getPlayerExact("Bob").getHealth();
    }
}
