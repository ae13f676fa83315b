/*
 * Walks the settings screen through choosing a cursor style, placing the observer badge with a
 * click and the tab reset icons, checking the saved settings after each step. Clicking the cursor
 * button shows the Arrow and Bug choices with the current one inactive. The second icon resets
 * share, cursor style and badge position, but only after Yes. The first icon, reached after
 * switching to Others' menus, resets transparency while share stays off.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

class CursorBadgeResetTest extends ScreenTest {
    @Test void cursorBadgePositionAndTabResetsAreSaved() throws Exception {
        settings();
        click("Cursor: Arrow");
        // Arrow is the current style, so only Bug can be picked.
        assertEquals(List.of(false, true), List.of(widget("Arrow").active, widget("Bug").active));
        click("Bug");
        assertEquals(List.of(List.of("bug"), true, false), List.of(saved("cursorStyle"), widget("Arrow").active, widget("Bug").active));
        click("Done");
        click(icons().get(1));
        me.click(100, 50, 1);
        run(1);
        assertInstanceOf(WigoSettingsScreen.class, screen());
        // The click point is saved as fractions, 100/427 and 50/240, and the screen goes back to
        // settings after one tick.
        assertEquals(List.of(String.valueOf(100.0 / 427), String.valueOf(50.0 / 240)), saved("observerX", "observerY"));
        click("Share my menus: ON");
        click(icons().get(2));
        click("No");
        assertEquals(List.of("false", "bug"), saved("share", "cursorStyle"));
        click(icons().get(2));
        click("Yes");
        assertEquals(List.of("true", "arrow", "0.95"), saved("share", "cursorStyle", "observerX"));
        click("Share my menus: ON");
        click("Others' menus");
        slide("Transparency", 1);
        click(icons().getFirst());
        click("Yes");
        assertEquals(List.of("0", "false"), saved("transparency", "share"));
        assertEquals("Transparency: 0%", widget("Transparency").getMessage().getString());
    }
}
