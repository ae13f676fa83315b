/*
 * Checks the shared-menus list. A search matches by display name or by id. Switching a menu off
 * sends the disabled list in the rules and also saves it. A menu blocked by the server's config
 * loses its toggle and is shown as blocked.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MenuListScreenTest extends ScreenTest {
    @Test void searchFindsMenusByNameOrIdTogglesAreSentAndServerBlockedMenusShowAsBlocked() throws Exception {
        settings();
        click(icons().getFirst());
        click("Search menus");
        me.type("furnace");
        run(1);
        assertTrue(texts().containsAll(List.of("Furnaces", "Blast furnaces", "2 menus")), texts()::toString);
        // Switching furnaces off puts minecraft:furnace in the disabled list beside wigo:settings,
        // both in the rules and in the saved file.
        click("ON");
        assertEquals(List.of("[minecraft:furnace,wigo:settings]", "[\"minecraft:furnace\",\"wigo:settings\"]"),
                List.of(rules("disabled"), saved("sharing.disabled").getFirst()));
        assertEquals(List.of("Search menus", "OFF", "ON", "Done"), labels());
        click("Search menus");
        // Seven presses, one for each letter of furnace, before typing an id prefix that matches
        // only Furnaces.
        for (int i = 0; i < 7; i++) me.press(259);
        me.type("minecraft:furn");
        run(1);
        assertTrue(texts().containsAll(List.of("Furnaces", "1 menus")), texts()::toString);
        serverConfig("\"minecraft:furnace\" = true", "\"minecraft:furnace\" = false");
        // Once the server blocks furnaces, its toggle is gone and only Search menus and Done are
        // left as buttons.
        assertEquals(List.of("Search menus", "Done"), labels());
        assertTrue(texts().contains("Blocked by the server"), texts()::toString);
    }
}
