/*
 * Runs screen capture from end to end. Frames of my client turn the open screen into GuiScene
 * commands, which the server relays to an observer as ui_ messages; scene() rebuilds that scene
 * from the observer's states in order. echo() has a second bare player send those same messages as
 * its own, so my client draws them into that player's panel texture, which panel() reads back. The
 * tests cover generic screens, WIGO's own settings screen, unsupported screens, chat drafts, maps,
 * books and the observer badge. frames() spaces out the runs so that each capture interval passes.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.welvelin.mixin.GuiTextAccessor;
import dev.welvelin.protocol.GuiScene;
import dev.welvelin.protocol.MapPalette;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.CartographyTableScreen;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.CartographyTableMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** My client shares its open screen with a bare observer; a bare player echoing that scene back shows my client's side. */
class ScreenSharingTest extends ClientTest {
    /**
     * Joined before each test; scene(), observed() and last(String) read what this player
     * received.
     */
    ServerPlayer observer;

    @BeforeEach void watch() {
        observer = nearby("Observer");
        frames(2);
    }

    @Test void genericScreenIsCapturedOnTheCanvasAndReplayed() throws Exception {
        me.minecraft.gui.setScreen(new PauseScreen(true));
        frames(3);
        // The pause screen fills the whole canvas, 512 by 300 from 0,0.
        assertEquals("[0,0,512,300]", rect(scene()));
        assertTrue(texts(scene()).containsAll(List.of("Game Menu", "Back to Game", "Disconnect")));
        // WIGO's own screen is shared once I enable it: a focused search box and a hovered toggle with its tooltip.
        me.minecraft.gui.setScreen(new MenuSharingScreen(new WigoSettingsScreen(null)));
        frames(3);
        // The pause screen's share ends with close, and the settings screen is not shared yet.
        assertEquals("close", observed().getLast());
        Settings.toggleMenu("wigo:settings");
        // The click at 20,90 lands on the search box; the pointer then rests at 360,125 on a
        // toggle.
        me.click(20, 90);
        me.type("ches");
        me.moveMouse(360, 125);
        frames(4);
        GuiScene scene = scene();
        for (String kind : List.of("r", "t", "s", "i", "c")) assertFalse(commands(scene, kind).isEmpty(), kind);
        assertEquals(List.of(85, 90), List.of(commands(scene, "c").getFirst().get(3).getAsInt(), commands(scene, "c").getFirst().get(4).getAsInt()));
        // An s command names its sprite at index 3, so the tooltip is found by its background
        // sprite.
        var tooltip = commands(scene, "s").stream().filter(c -> c.get(3).getAsString().equals("minecraft:tooltip/background")).findFirst().orElseThrow();
        // A null pose means no transform. Otherwise indexes 0 and 3 scale x and y and 4 and 5
        // translate them, which maps the box at indexes 8 to 11 (x, y, width, height) onto the
        // canvas.
        float[] pose = tooltip.get(1).isJsonNull() ? new float[] {1, 0, 0, 1, 0, 0} : floats(tooltip.get(1).getAsJsonArray());
        float left = pose[4] + pose[0] * tooltip.get(8).getAsInt(), right = left + pose[0] * tooltip.get(10).getAsInt();
        float top = pose[5] + pose[3] * tooltip.get(9).getAsInt(), bottom = top + pose[3] * tooltip.get(11).getAsInt();
        // The tooltip must lie fully inside the 512 by 300 canvas.
        assertTrue(left >= 0 && top >= 0 && right <= 512 && bottom <= 300, left + "," + top + "," + right + "," + bottom);
        assertTrue(texts(scene).containsAll(List.of("Shared menus", "Chests: 1 rows", "ches")));
        var cursor = last("cursor"); // the pointer over the toggle, moved with it onto the canvas
        // The pointer at 360,125 appears near x 403 on the canvas while y stays 125, so capture
        // moves it about 43 to the right and not vertically.
        assertTrue(Math.abs(cursor.get("x").getAsFloat() - 403) < 1 && cursor.get("y").getAsFloat() == 125, cursor.toString());

        ServerPlayer echo = echo("Echo", "gui", "wigo:settings");
        RemoteMenu menu = WigoClient.menus.get(echo.getUUID());
        // The echo's replayed commands equal the observer's exactly, so relaying and replaying
        // change nothing.
        assertArrayEquals(scene.commands(), menu.scene.commands());
        assertFalse(menu.renderUnsupported);
        assertTrue(texts(panel(echo)).containsAll(List.of("Shared menus", "Chests: 1 rows", "ches")));
        // The server's config blocks it; my client then shares nothing.
        serverConfig("\"wigo:settings\" = true", "\"wigo:settings\" = false");
        frames(3);
        assertEquals("close", observed().getLast());
        // Once blocked, my activity falls back to none.
        assertEquals("none", activity().get("kind").getAsString());
    }

    @Test void unsupportedScreenGoesByName() {
        me.minecraft.gui.setScreen(new Screen(Component.literal("Mod Shop")) {});
        frames(3);
        // A screen without capture support is sent as kind unsupported, with its title as the
        // panel.
        assertEquals("unsupported", last("open").get("kind").getAsString());
        assertEquals("Mod Shop", last("open").get("panel").getAsString());
        ServerPlayer echo = echo("Modder", "unsupported", "wigo:unsupported");
        assertTrue(texts(panel(echo)).stream().anyMatch(text -> text.contains("Mod Shop")), texts(panel(echo)).toString());
        Settings.showUnsupportedMenus = false;
        frames(2);
        // With showUnsupportedMenus off, nothing is drawn into that panel any more.
        assertTrue(panel(echo).isEmpty());
    }

    @Test void chatDraftIsABubbleAndNearbyDraftsShowOverMyChat() {
        String draft = "meet me at the old mill by the river when the sun goes down";
        me.minecraft.gui.getChat().addMessage(Component.literal("welcome"));
        var chat = new ChatScreen("");
        me.minecraft.gui.setScreen(chat);
        me.type(draft);
        frames(3);
        GuiScene scene = scene();
        // A chat draft becomes a small 96 by 18 scene. Its q command holds the full draft at index
        // 3, while the only text drawn in the bubble is its first words.
        assertEquals("[0,0,96,18]", rect(scene));
        assertEquals(draft, commands(scene, "q").getFirst().get(3).getAsString());
        assertEquals(List.of("meet me at"), texts(scene));

        ServerPlayer echo = echo("Echo", "gui", "minecraft:chat");
        // On my open chat screen, the echoed draft is wrapped into two lines headed by the echo's
        // name.
        assertTrue(WigoClient.menus.get(echo.getUUID()).isChatPreview());
        assertEquals(List.of("meet me at"), texts(panel(echo)));
        List<String> shown = texts(screen());
        assertTrue(shown.containsAll(List.of("Echo: meet me at the old mill by the river when the", "sun goes down")), shown.toString());
        // My history moves up out of the way of the two preview lines.
        var history = screen().stream().filter(e -> e instanceof GuiTextRenderState t && ScreenTest.string(t).equals("welcome")).findFirst().orElseThrow();
        // The welcome line's y translation is minus historyOffset, and that offset is positive.
        assertEquals(-ChatPreview.historyOffset(chat), ((GuiTextRenderState) history).pose.m21());
        assertTrue(ChatPreview.historyOffset(chat) > 0);
    }

    @Test void mapsAndBooksAreCapturedAndReplayed() {
        var data = new MapItemSavedData();
        // Each colour is computed from its own index, so a strip copied from the wrong offset
        // would not match.
        for (int i = 0; i < data.colors.length; i++) data.colors[i] = (byte) (i / 128 % 60 * 4 + i % 4 + 4);
        me.minecraft.level.overrideMapData(new MapId(7), data);
        var map = new ItemStack(Items.FILLED_MAP);
        map.set(DataComponents.MAP_ID, new MapId(7));
        var table = new CartographyTableMenu(me.serverPlayer.nextContainerCounter(), me.serverPlayer.getInventory());
        table.getSlot(0).set(map);
        // The server player and my client player open the same table menu, with the map in slot 0,
        // before the screen is set.
        me.serverPlayer.openMenu(table);
        me.minecraft.player.openMenu(table);
        me.minecraft.gui.setScreen(new CartographyTableScreen(table, me.minecraft.player.getInventory(), Component.translatable("container.cartography_table")));
        frames(3);
        var strips = commands(scene(), "m");
        // The 128 by 128 map arrives as four m strips of 4096 pixels, 32 rows each. Index 3 gives
        // a strip's first row, so row times 128 is its offset into colors, and index 4 holds the
        // MapPalette encoding.
        assertEquals(4, strips.size());
        for (var strip : strips) {
            int from = strip.get(3).getAsInt() * 128;
            assertArrayEquals(Arrays.copyOfRange(data.colors, from, from + 4096), MapPalette.decode(strip.get(4).getAsString()));
        }
        ServerPlayer mapper = echo("Mapper", "gui", "minecraft:cartography_table");
        // Replay turns each strip into a DynamicTexture under wigo:map/. The blit's y0 is its
        // first row, so pixel i sits at column i % 128 and row i / 128, and it must match the
        // packed colour as converted by MapColor.
        var blits = panel(mapper).stream().filter(e -> e instanceof BlitRenderState b && b.texture().getNamespace().equals("wigo")
                && b.texture().getPath().startsWith("map/")).map(BlitRenderState.class::cast).toList();
        assertEquals(4, blits.size());
        for (var blit : blits) {
            var pixels = ((DynamicTexture) me.minecraft.getTextureManager().getTexture(blit.texture())).getPixels();
            for (int i = 0; i < 4096; i++)
                assertEquals(MapColor.getColorFromPackedId(data.colors[blit.y0() * 128 + i] & 255), pixels.getPixel(i % 128, i / 128));
        }

        var book = new BookViewScreen(List.of(Component.literal("Once upon a time there was a block."), Component.literal("The end.")));
        me.minecraft.gui.setScreen(book);
        frames(3);
        // Passes only because the book screen also implements BookLayoutCache.
        assertInstanceOf(BookLayoutCache.class, book);
        // The page is laid out again for the canvas while captured, then again for my own screen.
        assertEquals(196, textX(scene().commands(), "Once upon a time"));
        // On the 512-wide canvas the page starts at (512 - 192) / 2 + 36 = 196; on my screen the
        // same formula uses my own width.
        assertEquals((book.width - 192) / 2 + 36, screen().stream().filter(e -> e instanceof GuiTextRenderState t
                && ScreenTest.string(t).startsWith("Once upon a time")).map(e -> ((GuiTextAccessor) e).wigoX()).findFirst().orElseThrow());
        ServerPlayer reader = echo("Reader", "gui", "minecraft:book_view");
        // On the panel the sentence is wrapped into two lines.
        assertTrue(texts(panel(reader)).containsAll(List.of("Once upon a time", "there was a block.")), texts(panel(reader)).toString());
    }

    @Test void observerBadgeShowsTheServersCountWhereChosen() {
        Settings.showObservers = true;
        Settings.observerX = 0.25;
        Settings.observerY = 0.5;
        var pause = new PauseScreen(true);
        me.minecraft.gui.setScreen(pause);
        frames(3);
        // The server tells me one player is watching.
        assertEquals(1, last(me.serverPlayer, "observers").get("count").getAsInt());
        assertBadge("1", 0.25 * pause.width, 0.5 * pause.height);
        var second = game.join("Second", true);
        second.setPos(1, 0, 3);
        // Second stands at x 1, three blocks ahead, and reports an activity; it becomes a second
        // observer, and the badge moves to its new fractions.
        report(second, activity("none", 1, 0));
        Settings.observerX = 0.9;
        Settings.observerY = 0.1;
        frames(3);
        assertBadge("2", 0.9 * pause.width, 0.1 * pause.height);
    }

    /**
     * Finds the drawn text equal to the count through GuiTextAccessor. Its x must be within 20 and
     * its y, plus 4, within 2 of the expected point.
     */
    void assertBadge(String count, double x, double y) {
        var text = screen().stream().filter(e -> e instanceof GuiTextRenderState t && ScreenTest.string(t).equals(count)).findFirst().orElseThrow();
        var accessor = (GuiTextAccessor) text;
        assertTrue(Math.abs(accessor.wigoX() - x) < 20 && Math.abs(accessor.wigoY() + 4 - y) < 2, accessor.wigoX() + "," + accessor.wigoY());
    }

    /** Frames of my client and ticks of the server, a capture interval (45 ms) apart, ending with a frame. */
    void frames(int count) {
        // Each step is one run followed by a 50 ms park. That is longer than the 45 ms interval,
        // so every frame may capture.
        for (int i = 0; i < count; i++) {
            run(1);
            LockSupport.parkNanos(50_000_000);
        }
    }

    /**
     * A bare player in front of me who shares, as its own, the scene the observer got from me: my client
     * receives it as any observer does and draws it into that player's panel.
     */
    ServerPlayer echo(String name, String kind, String menuId) {
        // Stands at z -3, behind me, reuses the session of my last open and reports under rules
        // revision 1 after receiving the same share rules. It copies the panel name whenever my
        // open carried one, as unsupported opens do.
        ServerPlayer echo = game.join(name, true);
        echo.setPos(0, 0, -3);
        JsonObject open = last("open");
        long session = open.get("session").getAsLong();
        gui(echo, "{\"op\":\"share_rules\",\"revision\":1,\"rules\":" + Settings.rules().json() + "}");
        JsonObject activity = activity(kind, session, 0);
        activity.addProperty("menu", menuId);
        activity.addProperty("rules", 1);
        if (open.has("panel")) activity.add("panel", open.get("panel"));
        report(echo, activity);
        frames(1); // the server asks for the scene once it sees me watching
        for (JsonObject state : states(observer))
            if (state.get("op").getAsString().startsWith("ui_") && state.has("actor") && state.get("session").getAsLong() == session) {
                // Without actor, the message is sent as the echo's own.
                state.remove("actor");
                gui(echo, state.toString());
            }
        frames(3);
        return echo;
    }

    /** The GUI elements drawn into the panel of the player's menu on my client. */
    List<Object> panel(ServerPlayer actor) {
        var texture = me.minecraft.getTextureManager().getTexture(Identifier.fromNamespaceAndPath("wigo", "menu/" + actor.getUUID()));
        // Empty when the texture has no GPU texture behind it.
        return texture.getTexture() == null ? List.of() : texture.getTexture().contents;
    }

    /** The GUI elements drawn on my screen in the last frame. */
    List<Object> screen() {
        // The elements drawn into the main render target's colour texture.
        return me.minecraft.gameRenderer.mainRenderTarget().getColorTexture().contents;
    }

    static List<String> texts(List<Object> elements) {
        return elements.stream().filter(GuiTextRenderState.class::isInstance).map(e -> ScreenTest.string((GuiTextRenderState) e)).toList();
    }

    static List<String> texts(GuiScene scene) {
        // Text commands, t, carry their string at index 3.
        return commands(scene, "t").stream().map(c -> c.get(3).getAsString()).toList();
    }

    static int textX(JsonArray[] commands, String prefix) {
        // Gives the x, at index 4, of the first text command starting with prefix; it throws if
        // there is none.
        return Stream.of(commands).filter(c -> c.get(0).getAsString().equals("t") && c.get(3).getAsString().startsWith(prefix))
                .findFirst().orElseThrow().get(4).getAsInt();
    }

    static List<JsonArray> commands(GuiScene scene, String kind) {
        return Stream.of(scene.commands()).filter(c -> c.get(0).getAsString().equals(kind)).toList();
    }

    static String rect(GuiScene scene) {
        // The scene's bounds, each truncated to an int.
        return "[" + (int) scene.left + "," + (int) scene.top + "," + (int) scene.rawWidth + "," + (int) scene.rawHeight + "]";
    }

    static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.get(i).getAsFloat();
        return values;
    }

    /** My scene as the observer holds it: the relayed ui_ messages of my last session, applied in order. */
    GuiScene scene() {
        // Each open starts a fresh scene with its session and uiRevision, or 0 when absent, so
        // only ui_ states after the last open are applied. States without actor, or before any
        // open, are skipped, and the result is null if no open came.
        GuiScene scene = null;
        for (JsonObject state : states(observer)) {
            String op = state.get("op").getAsString();
            if (op.equals("open")) scene = new GuiScene(state.get("session").getAsLong(), state.has("uiRevision") ? state.get("uiRevision").getAsLong() : 0);
            else if (op.startsWith("ui_") && state.has("actor") && scene != null) scene.accept(state);
        }
        return scene;
    }

    List<String> observed() {
        // The ops the observer received about my server player, in order.
        return observed(observer, me.serverPlayer);
    }

    JsonObject last(String op) {
        return last(observer, op);
    }
}
