/*
 * Drives the Mine tab of the settings screen through its labels and checks each change where it
 * lands: in wigo.json through saved, and for side and audience also in the share_rules message the
 * client last sent. The server's config edits come last, so the distance slider and the disabled
 * controls are checked against the new policy.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsMineTabTest extends ScreenTest {
    @Test void mineTabControlsAreSavedAndFollowTheServersPolicy() throws Exception {
        settings();
        click("Share my menus: ON");
        click("Visible from: Both sides");
        click("Observer counter: OFF");
        // Each click steps a control once: sharing turns off, the side goes from both to front,
        // and the observer counter turns on; saved reads sharing.side from inside the sharing
        // object.
        assertEquals(List.of("false", "FRONT", "true"), saved("share", "sharing.side", "showObservers"));
        assertEquals("FRONT", rules("side"));
        click("Audience: Everyone");
        assertInstanceOf(PlayerSharingScreen.class, screen());
        click("Audience: Everyone");
        click("Done");
        assertEquals("WHITELIST", rules("mode"));
        click("Cursor: Arrow");
        click("Heart");
        click("Done");
        serverConfig("max_menu_distance = 8", "max_menu_distance = 16");
        var slider = widget("Sharing distance");
        me.click(slider.getX() + 1, slider.getY() + 10);
        assertEquals(List.of("1", "heart"), saved("sharingDistance", "cursorStyle"));
        // The track's right end saves 16, the maximum the server was just given by raising
        // max_menu_distance from 8.
        me.click(slider.getRight() - 1, slider.getY() + 10);
        assertEquals(List.of("16"), saved("sharingDistance"));
        serverConfig("allow_observer_counter = true", "allow_observer_counter = false");
        serverConfig("allow_player_distance = true", "allow_player_distance = false");
        assertEquals(List.of(false, false), List.of(widget("Observer counter: OFF").active, widget("Sharing distance: 16").active));
        assertEquals(List.of("Audience: Only listed players", "Visible from: Front", "Cursor: Heart"),
                labels().stream().filter(label -> label.matches("(Audience|Visible|Cursor).*")).toList());
    }
}
