/*
 * Checks that a custom screen's scene, sent as a list of numbered draw commands, is relayed to an
 * observer. The actor first reports a gui activity and the server tells it, through ui_demand,
 * whether anyone needs the scene. Full scenes go as ui_begin, ui_patch and ui_commit; later
 * ui_update messages carry only the changed entries. A ui_begin that the test treats as invalid
 * makes the server ask the actor for a resync.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GuiRelayTest extends ServerTest {
    @Test void sceneReachesObserversAndInvalidScenesAreResynced() {
        var actor = game.join("Actor", true);
        var observer = game.join("Observer", true);
        observer.setPos(0, 0, 3);
        var activity = activity("gui", 1, 0);
        activity.addProperty("menu", "minecraft:pause");
        report(actor, activity);
        game.tick(1);
        report(observer, activity("none", 1, 0));
        game.tick(1);
        // Only ui_demand states are kept: first false while nobody watches, then true once the
        // observer reports it receives menus.
        assertEquals(List.of(false, true), states(actor).stream().filter(state -> state.get("op").getAsString().equals("ui_demand"))
                .map(state -> state.get("needed").getAsBoolean()).toList());
        String commands = "{\"0\":[\"r\",null,null,0,0,176,166,-1,-1],\"1\":[\"t\",null,null,\"Game Menu\",8,6,-1,false,0]}";
        // Here count 2 matches the two entries, keyed "0" and "1", in the patch that follows, all
        // at revision 1.
        gui(actor, "{\"op\":\"ui_begin\",\"session\":1,\"revision\":1,\"count\":2,\"title\":\"Game Menu\",\"full\":true,\"rect\":[0,0,176,166]}");
        gui(actor, "{\"op\":\"ui_patch\",\"session\":1,\"revision\":1,\"changes\":" + commands + "}");
        gui(actor, "{\"op\":\"ui_commit\",\"session\":1,\"revision\":1}");
        game.tick(1);
        assertEquals(List.of("open", "ui_begin", "ui_patch", "ui_commit", "cursor"), observed(observer, actor));
        assertEquals(json(commands), last(observer, "ui_patch").get("changes"));
        String change = "{\"1\":[\"t\",null,null,\"Paused\",8,6,-1,false,0]}";
        // Revision 2 resends only entry "1" with its new text, and the observer gets just that
        // entry as a ui_patch.
        gui(actor, "{\"op\":\"ui_update\",\"session\":1,\"revision\":2,\"count\":2,\"title\":\"Game Menu\",\"rect\":[0,0,176,166],\"changes\":" + change + "}");
        game.tick(1);
        assertEquals(json(change), last(observer, "ui_patch").get("changes"));
        // Revision 3 claims one command with an empty title and a zero rect, and the server's
        // latest reply to the actor is ui_resync.
        gui(actor, "{\"op\":\"ui_begin\",\"session\":1,\"revision\":3,\"count\":1,\"title\":\"\",\"rect\":[0,0,0,0]}");
        assertEquals("ui_resync", ops(actor).getLast());
    }
}
