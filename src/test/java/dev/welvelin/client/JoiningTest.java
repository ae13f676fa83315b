/*
 * Checks joining, loading and F8. On a WIGO server the first message sent is network_hello and
 * compact translation-id mode is agreed. Without the channel nothing is sent and a hint goes to
 * the game log. Settings come from config/wigo.json: unreadable files fall back to defaults,
 * values out of range are clamped, and a change is written back. F8 closes an open container and
 * returns to a screen it replaced.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.config.CursorStyle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;


class JoiningTest extends ClientTest {
    @Test void joinNegotiatesCompactTranslationsOrLogsTheHintWithoutWigo() throws IOException {
        assertEquals("network_hello", sent().getFirst().get("op").getAsString());
        assertTrue(WigoClient.compactMode());
        assertEquals("wigo.info.format.translation_ids", WigoClient.networkFormatKey());
        rejoinServerWithoutWigo();
        run(3);
        assertTrue(sent().isEmpty());
        assertEquals("wigo.info.format.disconnected", WigoClient.networkFormatKey());
        assertTrue(Files.readString(Path.of("target/game.log")).contains("Server has no compatible WIGO channel"));
    }

    @Test void settingsAreReadClampedOrDefaultedAndWrittenOnChange() throws IOException {
        Path file = dir.resolve("config/wigo.json");
        // The JSON is cut off, so it cannot be read and size keeps its default 100 instead of 120.
        Files.writeString(file, "{\"size\":120,");
        Settings.load(); // as WigoClient.initialize does when the loader starts the client
        assertEquals(List.of(100, 8), List.of(Settings.size, Settings.sharingDistance));
        // Each value is out of range and gets clamped: size 500 to 200, transparency -5 to 0,
        // sharingDistance 0 to 1, panelPitch 90 to 60 and observerX 7 to 1.0.
        Files.writeString(file, "{\"size\":500,\"transparency\":-5,\"sharingDistance\":0,\"panelPitch\":90,"
                + "\"observerX\":7,\"cursorStyle\":\"heart\",\"receive\":false}");
        Settings.load();
        assertEquals(List.of(200, 0, 1, 60), List.of(Settings.size, Settings.transparency, Settings.sharingDistance, Settings.panelPitch));
        assertEquals(1.0, Settings.observerX);
        assertEquals(CursorStyle.HEART, Settings.cursorStyle);
        assertFalse(Settings.receiving());
        // One change writes the whole file, so the clamped size and the cursor style are saved
        // along with enabled.
        WigoClient.enabled(false); // the home screen's toggle
        var saved = json(Files.readString(file));
        assertFalse(saved.get("enabled").getAsBoolean());
        assertEquals(200, saved.get("size").getAsInt());
        assertEquals("heart", saved.get("cursorStyle").getAsString());
    }

    @Test void f8OpensHomeClosingContainersAndReturnsFromWigoScreens() {
        me.openChest(Component.translatable("container.chest"), 3);
        var home = assertInstanceOf(WigoHomeScreen.class, f8());
        // The chest screen is not kept to return to, and the chest's menu is closed, so
        // containerMenu is again the inventory menu.
        assertNull(home.previousScreen());
        assertSame(me.minecraft.player.inventoryMenu, me.minecraft.player.containerMenu);
        var pause = new PauseScreen(true);
        me.minecraft.gui.setScreen(pause);
        // Home keeps the pause screen it replaced, and a second F8 returns exactly that screen.
        assertSame(pause, assertInstanceOf(WigoHomeScreen.class, f8()).previousScreen());
        assertSame(pause, f8());
    }
}
