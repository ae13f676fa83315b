/*
 * Checks the F8 home screen. Toggling WIGO off saves enabled false and, two ticks later, drops the
 * one remote menu from Other, so nothing under menu/ is drawn. Toggling it back on restores both.
 * Settings and Info open their own screens, Done on each returns home, and Done on home leaves no
 * screen open.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HomeScreenTest extends ScreenTest {
    @Test void enabledToggleClearsRemoteMenusAndHomeOpensSettingsAndInfo() throws Exception {
        sharing("Other");
        assertEquals(List.of(1, Set.of("menu/")), List.of(WigoClient.menus.size(), drawn()));
        assertInstanceOf(WigoHomeScreen.class, f8());
        click("WIGO: ON");
        run(2);
        assertEquals(List.of(List.of("false"), 0, Set.of()), List.of(saved("enabled"), WigoClient.menus.size(), drawn()));
        click("WIGO: OFF");
        run(2);
        assertEquals(List.of(List.of("true"), 1, Set.of("menu/")), List.of(saved("enabled"), WigoClient.menus.size(), drawn()));
        click("Settings");
        assertInstanceOf(WigoSettingsScreen.class, screen());
        click("Done");
        click("Info");
        assertInstanceOf(WigoInfoScreen.class, screen());
        click("Done");
        click("Done");
        assertNull(screen());
    }
}
