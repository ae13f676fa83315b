/*
 * Runs menu sharing between my client and a nearby player, Other, through the test server. My open
 * chest is reported as an activity carrying window, hover, title and cursor style. Other then gets
 * open, patch, commit, cursor and drag messages until the server config blocks the menu type.
 * Other's chests arrive as remote menus that are drawn as a panel at their place in the level and
 * are dropped on close. Titles travel as translation references; my client answers requests for
 * them, and asks the server for any it cannot resolve.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.welvelin.config.CursorStyle;
import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.WireDictionary;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Game;

class MenuSharingTest extends ClientTest {
    @Test void myChestReachesTheOtherWithCursorAndDragUntilTheServerBlocksIt() throws Exception {
        var other = nearby("Other");
        Settings.cursorStyle = CursorStyle.HEART;
        Settings.showObservers = true;
        var screen = me.openChest(Component.translatable("container.chest"), 3, new ItemStack(Items.DIAMOND, 5));
        me.moveMouse(141, 62); // over the first slot
        run(3);
        var activity = activity();
        assertEquals("chest", activity.get("kind").getAsString());
        // The reported window is the container id of the chest screen's own menu.
        assertEquals(screen.getMenu().containerId, activity.get("window").getAsInt());
        assertEquals(0, activity.get("hover").getAsInt());
        assertTrue(sent().stream().anyMatch(sent -> sent.has("title") && sent.has("cursorStyle")
                && sent.get("cursorStyle").getAsInt() == CursorStyle.HEART.id));
        // What Other observes of me, in order: the open, the slot patch, a commit and my cursor.
        assertEquals(List.of("open", "patch", "commit", "cursor"), observed(other, me.serverPlayer));
        assertEquals(json("{\"id\":\"minecraft:diamond\",\"count\":5}"), last(other, "patch").getAsJsonObject("slots").get("0"));
        assertEquals(CursorStyle.HEART.id, last(other, "cursor").get("cursorStyle").getAsInt());
        // Other is counted as my single observer.
        assertEquals(1, WigoClient.observerCount);

        me.click(141, 62); // takes the diamonds, then spreads them over the next two slots
        // A press on slot 1 at x 159 and a drag of 18 pixels to x 177 reaches slot 2.
        screen.mouseClicked(new MouseButtonEvent(159, 62, 0), false);
        screen.mouseDragged(new MouseButtonEvent(177, 62, 0), 18, 0);
        run(2);
        assertEquals("[1,2]", lastSent("drag").get("slots").toString());
        // My drag lists only the slot indexes, while Other receives each slot paired with a second
        // value.
        assertEquals("[[1,2],[2,2]]", last(other, "drag").get("slots").toString());

        // generic_9x3 is the chest's menu id; once the server blocks it, my activity becomes none
        // and Other receives close.
        serverConfig("\"minecraft:generic_9x3\" = true", "\"minecraft:generic_9x3\" = false");
        run(2);
        assertFalse(WigoClient.serverAllows("minecraft:generic_9x3"));
        assertEquals("none", activity().get("kind").getAsString());
        assertEquals("close", observed(other, me.serverPlayer).getLast());
    }

    @Test void othersChestsArriveAreDrawnAtTheirPlaceAndClose() {
        var other = nearby("Other");
        // Other reports a six-row chest holding three apples, with session 1 and the container id
        // of its menu.
        report(other, activity("chest", 1, Game.openChest(other, 6, new ItemStack(Items.APPLE, 3)).containerId));
        run(3);
        var menu = WigoClient.menus.get(other.getUUID());
        assertEquals(6, menu.state.rows);
        assertTrue(ItemStack.matches(new ItemStack(Items.APPLE, 3), menu.items[0]));
        assertFalse(passes("WIGO").getFirst().draws.isEmpty());
        // In the level: 0.85 in front of the player at (0, 0, 3) and 1.55 up, seen from my eyes at (0, 1.62, 0).
        assertEquals(0, panel(other).orElseThrow().center().distance(0, 1.55f - 1.62f, 3.85f), 0.01);

        other.closeContainer();
        // A later session, 2, of kind none ends the share, so both the remote menu and its panel
        // draw go away.
        report(other, activity("none", 2, 0));
        run(2);
        assertFalse(WigoClient.menus.containsKey(other.getUUID()));
        assertTrue(panel(other).isEmpty());
    }

    @Test void titlesTravelAsTranslationsAndUnknownOnesAreAskedFor() {
        var other = nearby("Other");
        negotiate(other);
        me.openChest(Component.translatable("container.chestDouble"), 6);
        run(2);
        var activity = activity();
        var title = activity.get("title");
        // Both the chest title and the inventory label go out as references, not as literal text.
        assertTrue(ProtocolText.isReference(title) && ProtocolText.isReference(activity.getAsJsonObject("labels").get("inventory")));
        assertEquals(title, last(other, "open").get("title"));
        gui(other, "{\"op\":\"text_request\",\"actor\":\"" + me.serverPlayer.getUUID() + "\",\"reference\":" + title + "}");
        run(2); // my client answers the server's request for my title's text
        // The reply resolves my reference to the English text.
        assertEquals("Large Chest", last(other, "text_reply").get("value").getAsString());

        // Other shares a chest using my title reference and labels, and my client resolves both
        // locally without asking.
        var shared = activity("chest", 1, Game.openChest(other, 6).containerId);
        shared.add("title", title);
        shared.add("labels", activity.get("labels"));
        report(other, shared);
        run(2);
        var state = WigoClient.menus.get(other.getUUID()).state;
        assertEquals(List.of("Large Chest", "Inventory"), List.of(state.title, state.inventoryCaption));

        // A reference to container.shulkerBox, built from its index in WireDictionary.KEYS. The
        // test expects my client to ask the server for its text with a text_request carrying that
        // reference.
        var unknown = ProtocolText.reference(WireDictionary.KEYS.indexOf("container.shulkerBox"), 0, new JsonArray(), true);
        shared = activity("chest", 2, Game.openChest(other, 3).containerId);
        shared.add("title", unknown);
        report(other, shared);
        run(2);
        assertEquals(unknown, last(other, "text_request").get("reference"));
        // The reply echoes the request's id, and its value becomes the remote menu's title.
        gui(other, "{\"op\":\"text_reply\",\"request\":" + last(other, "text_request").get("request") + ",\"value\":\"Shulker Box\"}");
        run(2);
        assertEquals("Shulker Box", WigoClient.menus.get(other.getUUID()).state.title);
    }

    /** The draw of the player's panel in the last frame. */
    static Optional<RenderPass.Draw> panel(ServerPlayer player) {
        // Looks through every draw in every pass of the command encoder for one bound to
        // wigo:menu/<uuid>, the texture of that player's panel.
        var texture = Identifier.fromNamespaceAndPath("wigo", "menu/" + player.getUUID());
        return RenderSystem.getDevice().createCommandEncoder().passes.stream().flatMap(pass -> pass.draws.stream())
                .filter(draw -> draw.textures().containsValue(texture)).findFirst();
    }
}
