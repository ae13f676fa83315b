/*
 * Drives the Others' menus tab while another player shares a chest, checking its toggles and
 * sliders in wigo.json and that the Viewing control follows the server's allow_smooth_mode.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsOthersTabTest extends ScreenTest {
    @Test void othersTabControlsAreSavedAndSmoothViewingFollowsThePolicy() throws Exception {
        sharing("Other");
        settings();
        click("Others' menus");
        var first = widget("Show others' menus: ON");
        // Dragging just right of the first toggle down to Done scrolls the list, so the toggle
        // leaves view and shown must wheel it back before it can be clicked.
        me.drag(first.getRight() + 5, first.getY() + 2, first.getRight() + 5, widget("Done").getY());
        assertEquals(false, first.visible);
        click(shown("Show others' menus: ON"));
        click("Viewing: Economical");
        click("Unsupported menus: ON");
        click("Automatic brightness: OFF");
        assertEquals(List.of("false", "true", "false", "true"), saved("receive", "smoothMenus", "showUnsupportedMenus", "autoBrightness"));
        // With receiving off the shared chest's menu is gone, so none remain; automatic brightness
        // on leaves the brightness slider inactive.
        assertEquals(List.of(0, false, "Viewing: Smooth"), List.of(WigoClient.menus.size(), widget("Brightness: automatic").active,
                widget("Viewing").getMessage().getString()));
        click("Automatic brightness: ON");
        slide("Transparency", 0.5);
        slide("Brightness", 0.25);
        slide("Size", 1);
        slide("Height", 0.75);
        slide("Tilt", 0);
        slide("Curvature", 0);
        click(shown("Realistic mirroring: OFF"));
        // Tilt at 0 saves -60, and curvature at 0 saves 100 with reverseCurvature true.
        assertEquals(List.of("50", "50", "200", "100", "-60", "100", "true", "true"), saved("transparency", "brightness", "size",
                "panelOffset", "panelPitch", "curvature", "reverseCurvature", "realisticMirroring"));
        click(shown("Reset placement"));
        assertEquals(List.of("0", "0"), saved("panelOffset", "panelPitch"));
        serverConfig("allow_smooth_mode = true", "allow_smooth_mode = false");
        // Forbidding smooth mode makes Viewing inactive and shows Economical, though smoothMenus
        // was saved true.
        assertEquals(List.of(false, "Viewing: Economical"), List.of(shown("Viewing").active, widget("Viewing").getMessage().getString()));
    }
}
