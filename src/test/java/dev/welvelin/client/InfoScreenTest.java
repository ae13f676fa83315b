/*
 * Checks the info screen's links and connection status. Each of the five links first opens a
 * confirmation, and the list compared with LINKS shows that Cancel adds no entry. The status lines
 * are read once while connected and again after rejoining a server without WIGO.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import net.minecraft.client.gui.screens.ConfirmLinkScreen;

import org.junit.jupiter.api.Test;


class InfoScreenTest extends ScreenTest {
    /** The info screen's status lines (the update check's fourth), scrolled to their end. */
    List<String> status() {
        // Opens home and then Info, and scrolls down once just above Done so the lines at the end
        // are shown. It returns every text after the About WIGO heading, and callers skip index 3,
        // the update check.
        f8();
        click("Info");
        me.scroll(widget("Done").getX() + 5, widget("Done").getY() - 20, -1);
        var texts = texts();
        return texts.subList(texts.indexOf("About WIGO") + 1, texts.size());
    }

    @Test void infoShowsTheConnectionAndEachLinkAsksFirst() throws Exception {
        sharing("Other");
        f8();
        click("Info");
        // Cleared so that only this loop's opens are compared.
        ConfirmLinkScreen.OPENED.clear();
        for (String link : List.of("Contact", "Source code", "Issues", "Modrinth", "CurseForge")) {
            click(link);
            assertInstanceOf(ConfirmLinkScreen.class, screen());
            click("Open in Browser");
        }
        click("Issues");
        click("Cancel");
        assertEquals(List.of(WigoInfoScreen.LINKS, true), List.of(ConfirmLinkScreen.OPENED, screen() instanceof WigoInfoScreen));
        f8();
        var status = status();
        // Received is whole kilobytes, by integer division of receivedBytes by 1024.
        assertEquals(List.of("Server: WIGO connected", "Received: " + WigoClient.receivedBytes / 1024 + " KB", "Version: 1.0.0",
                "Compact with translation ids"), List.of(status.get(0), status.get(1), status.get(2), status.get(4)));

        rejoinServerWithoutWigo();
        run(1);
        status = status();
        assertEquals(List.of("Server: no WIGO", "Received: 0 KB", "Not connected"), List.of(status.get(0), status.get(1), status.get(4)));
    }
}
