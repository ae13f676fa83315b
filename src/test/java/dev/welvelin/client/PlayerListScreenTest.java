/*
 * Checks the audience modes and the listed players. The audience button cycles Only listed players
 * (WHITELIST), Everyone but listed players (BLACKLIST) and Everyone (ALL). Online players are
 * added with their uuid and others by name alone. A name differing only in case is refused as
 * already listed, bad names cannot be added, and the list stops at 64.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerListScreenTest extends ScreenTest {
    void search(String text) {
        click("Search players");
        for (int i = 0; i < 16; i++) me.press(259);
        me.type(text);
        run(1);
    }

    @Test void audienceModesAndTheListedPlayers() throws Exception {
        var alex = game.join("Alex", true);
        settings();
        click("Audience: Everyone");
        click("Audience: Everyone");
        click("Add");
        search("Steve");
        click("Add by name");
        // Alex was online, so it is saved with its uuid; Steve was added by name and has no uuid.
        assertEquals(List.of("WHITELIST", "[{\"name\":\"Alex\",\"uuid\":\"" + alex.getUUID() + "\"},{\"name\":\"Steve\"}]"),
                saved("sharing.mode", "whitelist"));
        assertEquals("WHITELIST", rules("mode"));
        search("Bad name");
        assertEquals(false, widget("Add by name").active);
        search("");
        // ALEX differs from Alex only in case, yet adding it is refused while just two entries are
        // listed.
        game.join("ALEX", true);
        run(10);
        click("Add");
        assertTrue(texts().contains("That player is already listed or the list is full"), texts()::toString);
        click("Remove");
        assertEquals(List.of("[{\"name\":\"Steve\"}]"), saved("whitelist"));
        // P1 to P63 plus Steve make 64 entries, so P64 cannot be added.
        for (int i = 1; i < 64; i++) {
            search("P" + i);
            click("Add by name");
        }
        search("P64");
        assertEquals(List.of(false, true), List.of(widget("Add by name").active, texts().contains("64 of 64 players listed")));
        click("Audience: Only listed players");
        // The blacklist is kept apart from the whitelist: it starts at 0, with the same cap of 64.
        assertEquals(List.of(List.of("BLACKLIST"), true), List.of(saved("sharing.mode"), texts().contains("0 of 64 players listed")));
        click("Audience: Everyone but listed players");
        // In ALL mode the search box is hidden.
        assertEquals(List.of("ALL", false), List.of(rules("mode"), widget("Search players").visible));
    }
}
