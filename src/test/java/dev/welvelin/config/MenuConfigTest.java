/*
 * Tests the server's menu config: parse reads text with [sharing], [network] and [menus] tables
 * and names the first bad line, read loads a file, and addNewMenus and createIfMissing keep a file
 * up to date on disk.
 */
package dev.welvelin.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MenuConfigTest {
    /**
     * JUnit gives each test a fresh temporary directory for the old and fresh files.
     */
    @TempDir Path dir;

    /** Rows: line | file with ';' for line breaks | message. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            2 | [sharing];allow_smooth_mode = false                  | missing [menus] table
            3 | # note;;"minecraft:anvil" = true                     | expected [menus], [network] or [sharing]
            3 | [menus];"minecraft:anvil" = true;[menus]             | duplicate [menus] table
            2 | [menus];"minecraft:nope" = true                      | unknown menu minecraft:nope
            2 | [menus];minecraft:anvil = true                       | menu IDs must be double quoted
            3 | [menus];"minecraft:anvil" = true;"minecraft:anvil" = false | duplicate menu minecraft:anvil
            2 | [menus];"minecraft:anvil" = yes                      | expected true or false
            2 | [menus];"minecraft:anvil"                            | expected ID = true or false
            2 | [sharing];max_distance = 3                           | unknown sharing option max_distance
            3 | [sharing];allow_smooth_mode = true;allow_smooth_mode = false | duplicate sharing option allow_smooth_mode
            2 | [sharing];count_invisible_observers = 1              | expected true or false
            2 | [sharing];max_menu_distance = abc                    | expected distance 1–128
            2 | [network];compression = true                         | unknown network option compression
            """)
    void invalidFilesNameTheLine(int line, String text, String message) {
        var error = assertThrows(IllegalArgumentException.class, () -> MenuConfig.parse(text.replace(';', '\n')));
        assertEquals("line " + line + ": " + message, error.getMessage());
    }

    @Test
    void readsValues() {
        // CRLF line endings and a trailing # comment after a value are accepted.
        MenuConfig config = MenuConfig.parse(String.join("\r\n", "[sharing]", "max_menu_distance = 128",
                "allow_player_distance = false", "count_invisible_observers = true", "count_spectator_observers = true",
                "allow_observer_counter = false", "allow_smooth_mode = false", "[network]", "compact_packets = false",
                "[menus]", "\"minecraft:anvil\" = false # no anvils", "\"minecraft:hopper\" = true"));
        assertEquals(128, config.maxMenuDistance());
        assertFalse(config.allowPlayerDistance() || config.allowObserverCounter() || config.allowSmoothMode());
        assertTrue(config.countInvisibleObservers() && config.countSpectatorObservers());
        assertEquals(Set.of("minecraft:anvil"), config.blocked());
        // A menu is allowed unless it is listed false: hopper is listed true and beacon is absent,
        // and both are allowed, while the unknown minecraft:nope is not.
        assertFalse(config.allowsAll() || config.allows("minecraft:anvil") || config.allows("minecraft:nope"));
        assertTrue(config.allows("minecraft:hopper") && config.allows("minecraft:beacon"));
    }

    @Test
    void addNewMenusUpgradesAnOldFileOnceAndLeavesAFreshOneAlone() throws IOException {
        Path old = dir.resolve("old.toml");
        Files.writeString(old, """
                # my server
                [sharing]
                max_menu_distance = 16
                [network]
                compact_packets = true # kept note
                [menus]
                "minecraft:generic_9x3" = false
                "minecraft:anvil" = true
                """);
        MenuConfig.addNewMenus(old);
        String upgraded = Files.readString(old);
        // A second upgrade must leave the file byte for byte as the first one left it.
        MenuConfig.addNewMenus(old);
        assertEquals(upgraded, Files.readString(old));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences: each added key and the kept note must appear exactly once.
        for (String once : new String[] {"\"minecraft:ender_chest\"", "\"wigo:settings\"", "allow_smooth_mode =", "# kept note"})
            assertEquals(1, upgraded.split(once, -1).length - 1, once);
        // The leading comment stays first, while the [network] table header is gone from the
        // upgraded file.
        assertTrue(upgraded.startsWith("# my server") && !upgraded.contains("[network]"), upgraded);
        MenuConfig config = MenuConfig.read(old);
        assertEquals(16, config.maxMenuDistance());
        // The ender chest inherits the three-row chest's setting.
        assertEquals(Set.of("minecraft:generic_9x3", "minecraft:ender_chest"), config.blocked());

        Path fresh = dir.resolve("fresh.toml");
        // createIfMissing returns true only when it writes the file; the second call finds the
        // file and returns false.
        assertTrue(MenuConfig.createIfMissing(fresh));
        assertFalse(MenuConfig.createIfMissing(fresh));
        MenuConfig.addNewMenus(fresh);
        // The example already holds everything addNewMenus would add, so the fresh file stays
        // equal to it.
        assertEquals(MenuConfig.example(), Files.readString(fresh));
    }
}
