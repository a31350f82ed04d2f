/*
 * Drives the /smp inventory menu by clicking slots. The main menu opens four submenus, each with a
 * back button in slot 22 that returns to it. Each toggle sends its reply and changes state, which
 * /smp status and a later death of another player confirm.
 */
package pl.zalrora.unstablesmp;

import java.util.List;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {
    @Test
    void mainMenuOpensEachSubmenuAndBackReturns() {
        List<String> out = run("join Alice op", "cmd Alice smp");
        assertHas(out, "[inventory Alice] UnstableSMP Menu");
        assertHas(out, "  10 NAME_TAG ✧ Player Settings");
        assertHas(out, "  16 COMMAND_BLOCK ⚙ Admin Tools");
        // Each row holds the main-menu slot to click, the expected submenu title, and one item
        // line that submenu must show.
        String[][] menus = {{"10", "Player Settings", "15 BARRIER Death Ban Bypass"}, {"12", "Combat & Survival", "10 TOTEM_OF_UNDYING Immortality"},
                {"14", "Recording & Chat", "13 BEACON Record Mode: Global"}, {"16", "Admin Tools", "10 PACKED_ICE Server Freeze"}};
        for (String[] menu : menus) {
            out = run("click Alice " + menu[0]);
            assertHas(out, "[inventory Alice] " + menu[1]);
            assertHas(out, menu[2]);
            assertHas(out, "22 ARROW ← Back");
            assertHas(run("click Alice 22"), "[inventory Alice] UnstableSMP Menu");
        }
        // A non-op cannot open the menu at all.
        assertHas(run("join Bob", "cmd Bob smp"), "[to Bob] You don't have permission!");
    }

    @Test
    void togglesChangeStateAndReply() {
        run("join Alice op", "tick 11");
        assertHas(click(10, "11"), "[to Alice] Type your new nickname in chat:");
        // A right click on these items resets the setting or prints a usage hint instead of
        // toggling.
        assertHas(click(10, "11 right"), "[to Alice] Your nickname has been reset!");
        assertHas(click(10, "13"), "[to Alice] Type player name to copy skin:");
        assertHas(click(10, "13 right"), "[to Alice] Your skin has been reset!");
        assertHas(click(10, "15"), "[to Alice] You now have death ban bypass!");
        assertHas(click(10, "15 right"), "[to Alice] Use /unstablesmp deathbanbypass <player>");
        assertHas(click(12, "10"), "[to Alice] You are now immortal!");
        assertHas(click(12, "10 right"), "[to Alice] Use /unstablesmp immortality <player>");
        List<String> out = click(12, "12");
        assertHas(out, "[to Alice] Fast Regen enabled!");
        assertHas(out, "12 GOLDEN_APPLE Fast Regen | Status: ON");
        assertHas(click(12, "14"), "[to Alice] Anti Armor Break enabled!");
        // Turning off death ban here, and later death sound and keep inventory, is what the final
        // death of Bob checks.
        assertHas(click(12, "16"), "[to Alice] Death Ban disabled!");
        assertHas(click(14, "11"), "[to Alice] Record Mode: Only You enabled!");
        assertHas(click(14, "13"), "[to Alice] Record Mode: Global enabled!");
        assertHas(click(14, "15"), "[to Alice] Proximity Messages disabled!");
        out = click(16, "10");
        assertHas(out, "[to Alice] Server Freeze ENABLED!");
        assertHas(out, "[console] SERVER HAS BEEN FROZEN by Alice");
        assertHas(click(16, "12"), "[to Alice] Death sound disabled!");
        assertHas(click(16, "14"), "[to Alice] Keep Inventory disabled!");
        assertHas(click(16, "16"), "[to Alice] Resource Pack disabled!");
        assertHas(click(16, "16 right"), "[to Alice] Resource Pack Required disabled!");
        out = run("cmd Alice smp status");
        for (String line : new String[]{"Immortality: ON", "Fast Regen: ON", "Anti Armor Break: ON", "Death ban bypass: ON", "Record Mode Only You: ON"})
            assertHas(out, line);
        // Bob's diamond drops (1 item) because keep inventory is off. He is not kicked because
        // death ban is off, no sound plays, and his command is refused because the freeze from
        // slot 10 is still on.
        out = run("join Bob", "give Bob diamond", "die Bob", "tick", "cmd Bob list");
        assertHas(out, "[drops Bob] 1 items");
        assertHas(out, "[to Bob] SERVER FROZEN");
        assertLacks(out, "[kick Bob]");
        assertLacks(out, "[sound");
    }

    private List<String> click(int submenu, String item) {
        // Each call opens a fresh main menu, enters the submenu slot, clicks the item and then
        // runs two ticks.
        return run("cmd Alice smp", "click Alice " + submenu, "click Alice " + item, "tick 2");
    }
}
