/*
 * Checks that a chest one player opens reaches nearby players who report that they receive menus,
 * and that others get nothing. The first test has two observers: one that never negotiates and one
 * that does. It then asserts the ops each observer gets as the owner's chest changes, takes a drag
 * and closes. The second test filters observers three ways: by distance, by the owner's whitelist
 * and by the server's config. Each step reports activity through ServerTest helpers and then ticks
 * the game once, so the server can relay before the assertions read what each client received.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.config.SharingRules;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Game;

class ContainerSharingTest extends ServerTest {
    @Test void chestReachesObserversAsItChangesAndCloses() {
        var owner = game.join("Owner", true);
        var legacy = game.join("Legacy", true);
        var compact = game.join("Compact", true);
        legacy.setPos(0, 0, 3);
        compact.setPos(3, 0, 0);
        // Only this observer negotiates, so the same chest shows up in both encodings: the older
        // one with patch and commit ops, and the compact one with update ops.
        negotiate(compact);
        var chest = Game.openChest(owner, 3, new ItemStack(Items.DIAMOND, 5), new ItemStack(Items.APPLE, 2));
        report(owner, activity("chest", 1, chest.containerId));
        report(legacy, activity("none", 1, 0));
        report(compact, activity("none", 1, 0));
        game.tick(1);
        // Four diamonds are carried, and the drag below spreads them over slots 2 and 3, so the
        // relayed drag lists each slot with count 2, as [[2,2],[3,2]] below.
        chest.setCarried(new ItemStack(Items.DIAMOND, 4));
        gui(owner, "{\"op\":\"drag\",\"session\":1,\"window\":" + chest.containerId + ",\"type\":0,\"slots\":[2,3]}");
        game.tick(1);
        owner.closeContainer();
        game.tick(1);
        // In the older encoding each change is a patch or a cursor op followed by its own commit,
        // so the cursor move adds a second commit before the drag.
        assertEquals(List.of("open", "patch", "commit", "cursor", "commit", "drag", "close"), observed(legacy, owner));
        assertEquals(List.of("open", "update", "cursor", "update", "drag", "close"), observed(compact, owner));
        var slots = last(legacy, "patch").getAsJsonObject("slots");
        assertEquals(json("{\"id\":\"minecraft:diamond\",\"count\":5}"), slots.get("0"));
        // The compact update carries the same slots map as the first legacy patch, diamonds in
        // slot 0 included.
        assertEquals(slots, states(compact).stream().filter(state -> state.has("slots")).findFirst().orElseThrow().get("slots"));
        assertEquals(last(legacy, "drag"), last(compact, "drag"));
        assertEquals("[[2,2],[3,2]]", last(compact, "drag").get("slots").toString());
        assertEquals(4, last(compact, "update").getAsJsonObject("carried").get("count").getAsInt());
    }

    @Test void farUnlistedAndBlockedObserversReceiveNothing() throws IOException {
        // Turns off sharing of 3-row chests server-wide, so only the 6-row chest in the loop below
        // can reach anyone.
        serverConfig("\"minecraft:generic_9x3\" = true", "\"minecraft:generic_9x3\" = false");
        var owner = game.join("Owner", true);
        var friend = game.join("Friend", true);
        var far = game.join("Far", true);
        var stranger = game.join("Stranger", true);
        friend.setPos(0, 0, 3);
        far.setPos(0, 0, 9); // listed, but beyond the default 8 blocks
        stranger.setPos(3, 0, 0);
        // Whitelist mode lets only Friend and Far see the menu, so Stranger is excluded even
        // though it stands in range.
        var rules = new SharingRules(SharingRules.Mode.WHITELIST, SharingRules.Side.BOTH, Set.of(),
                List.of(new SharingRules.PlayerRef("Friend", null), new SharingRules.PlayerRef("Far", null)));
        gui(owner, "{\"op\":\"share_rules\",\"revision\":1,\"rules\":" + rules.json() + "}");
        for (var observer : List.of(friend, far, stranger)) report(observer, activity("none", 1, 0));
        for (int rows : new int[] {3, 6}) {
            var activity = activity("chest", rows, Game.openChest(owner, rows).containerId);
            // Revision 1 ties this activity to the share_rules message with the same revision sent
            // above.
            activity.addProperty("rules", 1);
            report(owner, activity);
            game.tick(1);
            // The server's config blocks 3-row chests; the friend sees only the 6-row one.
            assertEquals(rows == 6, !observed(friend, owner).isEmpty());
        }
        // Far is whitelisted but too far away, so it sees neither chest.
        assertTrue(observed(far, owner).isEmpty());
        assertTrue(observed(stranger, owner).isEmpty());
    }
}
