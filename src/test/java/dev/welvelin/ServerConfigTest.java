/*
 * Checks the server TOML config: its defaults, live reloads and upgrades of older files. The first
 * test checks every catalog menu and option default. It edits the file and expects players to get
 * new server_rules within 100 ticks. It then writes a broken file and expects no new rules, with
 * late joiners getting the last good ones. The second test removes newer menu entries and checks
 * that a restart adds each entry back once and that a second restart leaves the file unchanged.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.config.MenuCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Game;

class ServerConfigTest extends ServerTest {

    @Test void configIsCreatedAndEditsReachPlayersWhileBrokenFilesAreIgnored() throws IOException {
        String text = Files.readString(toml());
        // Every menu in MenuCatalog is written enabled by default, each on its own quoted-key
        // line.
        for (var menu : MenuCatalog.menus()) assertTrue(text.contains('"' + menu.id() + "\" = true"), menu.id());
        for (String option : List.of("max_menu_distance = 8", "allow_player_distance = true", "count_invisible_observers = false",
                "count_spectator_observers = false", "allow_observer_counter = true", "allow_smooth_mode = true"))
            assertTrue(text.contains("\n" + option + "\n"), option);

        var player = game.join("Player", true);
        report(player, activity("none", 1, 0));
        game.tick(1);
        // Blocking furnaces and raising the distance to 16 shows up in the next server_rules as
        // blocked ["minecraft:furnace"] and maxDistance 16.
        Files.writeString(toml(), text.replace("\"minecraft:furnace\" = true", "\"minecraft:furnace\" = false")
                .replace("max_menu_distance = 8", "max_menu_distance = 16"));
        game.tick(100);
        assertEquals(json("{\"op\":\"server_rules\",\"blocked\":[\"minecraft:furnace\"],\"maxDistance\":16,"
                + "\"personalDistance\":true,\"observerCounter\":true,\"smoothMode\":true}"), last(player, "server_rules"));

        // The value "maybe" is not a boolean, so this file is ignored and the previous settings
        // stay in force.
        Files.writeString(toml(), "[menus]\n\"minecraft:furnace\" = maybe\n");
        game.tick(100);
        var late = game.join("Late", true);
        report(late, activity("none", 1, 0));
        game.tick(1);
        // The player has two server_rules: one on joining and one after the valid edit; the broken
        // file adds none.
        assertEquals(2, ops(player).stream().filter("server_rules"::equals).count());
        assertEquals(last(player, "server_rules"), last(late, "server_rules"));
    }

    @Test void olderConfigGainsNewMenusOnceAndStaysStable() throws IOException {
        // Removes the settings and ender chest lines and turns off 3-row chests, like a config
        // written before those entries existed.
        Files.writeString(toml(), Files.readString(toml()).lines()
                .filter(line -> !line.contains("wigo:settings") && !line.contains("minecraft:ender_chest"))
                .map(line -> line.replace("\"minecraft:generic_9x3\" = true", "\"minecraft:generic_9x3\" = false"))
                .reduce("", (text, line) -> text + line + "\n"));
        String upgraded = restart();
        // Splitting on the line and counting gaps gives exactly one occurrence, so the entry is
        // added once and not duplicated.
        assertEquals(1, upgraded.split("\"wigo:settings\" = true", -1).length - 1);
        // Ender chests were shared with 3-row chests before they had their own entry.
        assertEquals(1, upgraded.split("\"minecraft:ender_chest\" = false", -1).length - 1);
        // A second restart rewrites nothing, so the upgrade only happens once.
        assertEquals(upgraded, restart());
    }

    /**
     * Starts a new game on the same folder and ticks once, which is when the config gets written,
     * before the file is read.
     */
    private String restart() throws IOException {
        game.stop();
        game = Game.start(dir);
        game.tick(1);
        return Files.readString(toml());
    }
}
