/*
 * Checks how an owner's sharing rules and the server's defaults decide who sees the owner's chest.
 * share() sets up an owner with an open chest, an observer 3 blocks away and any other given
 * players, all reporting activity. rules() tags an activity with a new rules revision a tick
 * before the matching share_rules message arrives. The tests cover blacklist and front-only rules,
 * an observer count that leaves out invisible and spectator players, and text_request and
 * text_reply messages relayed between an observer and the actor.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.config.SharingRules;
import dev.welvelin.config.SharingRules.Mode;
import dev.welvelin.config.SharingRules.PlayerRef;
import dev.welvelin.config.SharingRules.Side;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Game;

class OwnerRulesTest extends ServerTest {
    /**
     * Set by share(), which every test calls before rules() or opensAndCloses() use these fields.
     */
    ServerPlayer owner, observer;
    int window;

    /** The owner shares a chest; the observer stands 3 blocks in front, the others where they are. */
    void share(boolean counts, ServerPlayer... others) {
        owner = game.join("Owner", true);
        if (counts) negotiate(owner);
        observer = game.join("Observer", true);
        observer.setPos(0, 0, 3);
        window = Game.openChest(owner, 3).containerId;
        var activity = activity("chest", 1, window);
        activity.addProperty("observers", counts);
        report(owner, activity);
        report(observer, activity("none", 1, 0));
        for (var other : others) report(other, activity("none", 1, 0));
        game.tick(1);
    }

    /** The owner's client reports an activity under new rules, which reach the server a tick later. */
    void rules(long revision, SharingRules rules) {
        var activity = activity("chest", 1, window);
        activity.addProperty("rules", revision);
        report(owner, activity);
        game.tick(1);
        gui(owner, "{\"op\":\"share_rules\",\"revision\":" + revision + ",\"rules\":" + rules.json() + "}");
        game.tick(1);
    }

    /**
     * Only open and close ops are kept, because cursor and content ops do not show who can see the
     * menu.
     */
    List<String> opensAndCloses(ServerPlayer player) {
        return observed(player, owner).stream().filter(op -> op.equals("open") || op.equals("close")).toList();
    }

    @Test void ownerRulesChangeWhoSeesTheMenu() {
        var bystander = game.join("Bystander", true);
        bystander.setPos(0, 0, 5);
        share(false, bystander);
        rules(1, new SharingRules(Mode.BLACKLIST, Side.BOTH, Set.of(), List.of(new PlayerRef("Observer", null))));
        rules(2, new SharingRules(Mode.ALL, Side.FRONT, Set.of(), List.of()));
        observer.setPos(0, 0, -3);
        game.tick(1);
        // While the owner's rules are on their way nobody sees the menu.
        assertEquals(List.of("open", "close", "open", "close"), opensAndCloses(observer));
        // Bystander: open, close during revision 1, open when the blacklist (which leaves it out)
        // arrives, close during revision 2, open again while standing in front at 5.
        assertEquals(List.of("open", "close", "open", "close", "open"), opensAndCloses(bystander));
    }

    @Test void actorLearnsHowManyCountedObserversWatch() {
        var invisible = game.join("Invisible", true);
        var spectator = game.join("Spectator", true);
        invisible.addEffect(MobEffects.INVISIBILITY);
        spectator.setGameMode(GameType.SPECTATOR);
        share(true, invisible, spectator);
        // With the server's defaults, invisible and spectator players still receive the menu but
        // are not counted.
        assertTrue(observed(invisible, owner).contains("open") && observed(spectator, owner).contains("open"));
        // Only the plain observer counts, so the count is 1; at 20 blocks it is out of range and
        // the count drops to 0.
        assertEquals(1, last(owner, "observers").get("count").getAsInt());
        observer.setPos(0, 0, 20);
        game.tick(1);
        assertEquals(0, last(owner, "observers").get("count").getAsInt());
    }

    @Test void textFallbackIsRelayedForCaptionsTheActorShows() {
        share(false);
        String reference = "{\"$text\":[1,0,[],false]}";
        var titled = activity("chest", 1, window);
        titled.add("title", json(reference));
        report(owner, titled);
        game.tick(1);
        // Only a reference the actor actually showed, here the title, is forwarded; the request
        // for the other reference is dropped, so the actor gets one text_request.
        String request = "{\"op\":\"text_request\",\"actor\":\"" + owner.getUUID() + "\",\"reference\":";
        gui(observer, request + "{\"$text\":[2,0,[],false]}}");
        gui(observer, request + reference + "}");
        assertEquals(1, ops(owner).stream().filter("text_request"::equals).count());
        var asked = last(owner, "text_request");
        assertEquals(json(reference), asked.get("reference"));
        // The reply carries the server's request id; the server turns it back into the observer's
        // actor and reference before relaying the value.
        gui(owner, "{\"op\":\"text_reply\",\"request\":" + asked.get("request") + ",\"value\":\"Large Chest\"}");
        assertEquals(json("{\"op\":\"text_reply\",\"actor\":\"" + owner.getUUID() + "\",\"reference\":" + reference
                + ",\"value\":\"Large Chest\"}"), states(observer).getLast());
    }
}
