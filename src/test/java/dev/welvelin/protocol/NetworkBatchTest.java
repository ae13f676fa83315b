/*
 * Tests NetworkBatch's packing of JSON messages and its unpacking back into the same strings.
 * states() groups state messages into batch strings, and expandStates() reverses it. uploads()
 * pairs one activity message with GUI messages in Wire payloads, and expandGui() reads them back.
 * message() pads a field with x's to steer the sizes that decide how messages are split.
 */
package dev.welvelin.protocol;

import static dev.welvelin.ServerTest.json;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class NetworkBatchTest {
    static String message(String op, int i, int pad) {
        // For example, message("patch", 2, 3) gives {"op":"patch","i":2,"p":"xxx"}, written
        // compactly so it can match strings read back out of a batch.
        return "{\"op\":\"" + op + "\",\"i\":" + i + ",\"p\":\"" + "x".repeat(pad) + "\"}";
    }

    static List<String> messages(String op, int count, int pad) {
        return IntStream.range(0, count).mapToObj(i -> message(op, i, pad)).toList();
    }

    static String text(CustomPacketPayload payload) {
        // The "activity " prefix keeps the two payload kinds apart in one list; any other payload
        // type fails the cast.
        return payload instanceof Wire.Gui gui ? gui.json() : "activity " + ((Wire.Activity) payload).json();
    }

    @Test
    void statesGroupWithinTheBudgetAndPartLimit() {
        var small = messages("patch", 40, 0);
        var batches = NetworkBatch.states(small);
        // Forty tiny states split 32 and 8, so a batch is expected to hold at most 32 parts, and
        // they come back in their original order.
        assertEquals(List.of(32, 8), batches.stream().map(b -> NetworkBatch.expandStates(json(b)).size()).toList());
        assertEquals(small, batches.stream().flatMap(b -> NetworkBatch.expandStates(json(b)).stream()).toList());
        var large = messages("patch", 3, 6000);
        batches = NetworkBatch.states(large);
        // Two 6000-character states share the first batch, and the third goes alone.
        assertEquals(large.subList(0, 2), NetworkBatch.expandStates(json(batches.get(0))));
        assertEquals(List.of(large.get(2)), batches.subList(1, 2)); // a single state is not wrapped
        assertTrue(batches.getFirst().length() <= Wire.MAX_TEXT);
    }

    static Stream<String> malformedBatchesAreRejected() {
        // The many batch holds 33 states, one more than the 32-part batches seen above.
        String big = message("patch", 0, 16384), many = "{op:'batch',states:[" + "{op:'a'},".repeat(32) + "{op:'a'}]}";
        return Stream.of("{op:'batch',states:[{op:'a'}],x:1}", "{op:'batch',parts:[{op:'a'}]}", "{op:'batch',states:[]}",
                many, "{op:'batch',states:[1]}", "{op:'batch',states:[" + big + "]}",
                "{op:'batch',states:[{op:'batch',states:[{op:'a'}]}]}",
                "{op:'batch',activity:null}", "{op:'batch',activity:null,gui:[" + "{op:'drag'},".repeat(4) + "{op:'drag'}]}",
                "{op:'batch',activity:null,gui:[{op:'share_rules'}]}",
                "{op:'batch',activity:{p:'" + "x".repeat(1024) + "'},gui:[{op:'drag'}]}");
    }

    @ParameterizedTest
    @MethodSource
    void malformedBatchesAreRejected(String text) {
        JsonObject message = json(text);
        assertThrows(IllegalArgumentException.class, () -> {
            // Cases with an activity key, even activity:null (Gson keeps it as JsonNull), go to
            // expandGui; the rest go to expandStates.
            if (message.has("activity")) NetworkBatch.expandGui(message);
            else NetworkBatch.expandStates(message);
        });
    }

    @Test
    void uploadsSplitBySizeAndIntoGroupsOfFour() {
        String activity = message("activity", 0, 0);
        var gui = messages("ui_patch", 6, 0);
        var uploads = NetworkBatch.uploads(activity, gui);
        // Six GUI messages split into groups of 4 and 2; only the first carries the activity, and
        // the second has JsonNull there.
        assertEquals(2, uploads.size());
        JsonObject first = json(text(uploads.get(0))), second = json(text(uploads.get(1)));
        assertEquals(gui.subList(0, 4), NetworkBatch.expandGui(first));
        assertEquals(activity, first.get("activity").toString());
        assertEquals(gui.subList(4, 6), NetworkBatch.expandGui(second));
        assertTrue(second.get("activity").isJsonNull());

        String large = message("ui_patch", 0, 16000);
        String busy = message("activity", 0, 900);
        // A 900-character activity and a 16000-character GUI message are sent as two payloads, and
        // the GUI one is the bare message, not a batch.
        assertEquals(List.of("activity " + busy, large), NetworkBatch.uploads(busy, List.of(large)).stream().map(NetworkBatchTest::text).toList());
        var halves = messages("ui_patch", 2, 9000);
        // With no activity, two 9000-character messages each go out alone and unwrapped.
        assertEquals(halves, NetworkBatch.uploads(null, halves).stream().map(NetworkBatchTest::text).toList());
        assertEquals(List.of("activity " + activity), NetworkBatch.uploads(activity, List.of()).stream().map(NetworkBatchTest::text).toList());
    }
}
