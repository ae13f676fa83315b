/*
 * Tests how GuiScene takes GUI packets: a begin, patches keyed by command index, and a commit, or
 * one update packet that does all three. Each test first builds a scene with committed(), which
 * leaves it at revision 1 with two commands. It then sends further packets and checks one of three
 * outcomes: accept returns true, accept returns false because the packet is ignored, or accept
 * throws an IllegalArgumentException whose message names the rule that was broken. packet() turns
 * short "op fields" text into the JSON object that accept reads.
 */
package dev.welvelin.protocol;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class GuiSceneTest {
    /**
     * R and Z are the commands that committed() places under keys '0' and '1'; the tests compare
     * them only as normalised text.
     */
    static final String R = "['r',null,null,0,0,16,16,-1,0]", Z = "['z',null,null,0]";
    static final String ICON = "['b',null,null,'wigo:textures/gui/face.png',0,0,16,16,0,0,16,16,0]";
    /**
     * committed() uses this begin with full:true; the rejects cases show that a full begin refuses
     * copies, and refuses a commit that follows no patches.
     */
    static final String BEGIN = "ui_begin count:2,title:'Chest',full:false,rect:[0,0,176,166]";

    /** "op fields" at the given session and revision. */
    static JsonObject packet(long session, long revision, String text) {
        // The op name ends at the first space. For example, "ui_commit carried:null" at session 1,
        // revision 2 becomes {op:'ui_commit',session:1,revision:2,carried:null}; Gson's lenient
        // parsing accepts the single quotes and bare keys. Text with no space would make
        // substring(0, -1) throw, and every caller passes a space.
        int space = text.indexOf(' ');
        return JsonParser.parseString("{op:'" + text.substring(0, space) + "',session:" + session + ",revision:" + revision
                + "," + text.substring(space + 1) + "}").getAsJsonObject();
    }

    static List<String> commands(GuiScene scene) {
        // Commands are compared as their string forms, so expected values pass through json() to
        // match.
        return Arrays.stream(scene.commands()).map(Object::toString).toList();
    }

    static String json(String lenient) {
        // Reprints lenient text in Gson's compact double-quoted form, so it can equal the strings
        // that commands() returns.
        return JsonParser.parseString(lenient).toString();
    }

    /** A scene at revision 1 holding [R, Z]. */
    static GuiScene committed() {
        GuiScene scene = new GuiScene(1, 0);
        assertFalse(scene.accept(packet(1, 1, "ui_patch changes:{'0':" + R + "}"))); // no begin yet: ignored
        // The begin and the patch return false; only the commit returns true.
        assertFalse(scene.accept(packet(1, 1, BEGIN.replace("false", "true"))));
        assertFalse(scene.accept(packet(1, 1, "ui_patch changes:{'0':" + R + ",'1':" + Z + "}")));
        assertTrue(scene.accept(packet(1, 1, "ui_commit carried:{id:'minecraft:apple'}")));
        return scene;
    }

    @Test
    void acceptsASceneThenAnAtomicUpdateAndIgnoresStalePackets() {
        GuiScene scene = committed();
        assertEquals(List.of(json(R), json(Z)), commands(scene));
        assertEquals("Chest", scene.title);
        assertEquals(1, scene.revision);
        // Repeating the committed revision, switching to session 2, and skipping ahead to revision
        // 3 are each ignored rather than rejected.
        assertFalse(scene.accept(packet(1, 1, BEGIN)));
        assertFalse(scene.accept(packet(2, 2, BEGIN)));
        assertFalse(scene.accept(packet(1, 3, BEGIN)));
        // A single update sets count 3, a new title and rect, and puts ICON at key '2'; the
        // expected list shows that the copy [0,0,2] keeps R and Z.
        assertTrue(scene.accept(packet(1, 2, "ui_update count:3,title:'Box',full:false,rect:[4,5,200,100],changes:{'2':"
                + ICON + "},copies:[[0,0,2]],carried:null")));
        assertEquals(List.of(json(R), json(Z), json(ICON)), commands(scene));
        // rawWidth takes the rect's third value (200) and left takes its first (4).
        assertEquals(List.of(2L, 200f, 4f), List.of(scene.revision, scene.rawWidth, scene.left));
        assertTrue(scene.carried().isJsonNull());
    }

    static Stream<Arguments> rejects() {
        // The full variant turns on the full flag; rect is the prefix for begins whose rect is
        // under test.
        String begin = BEGIN, full = BEGIN.replace("false", "true"), rect = "title:'',full:false,rect:";
        String e = "['e',null,null,0,{p:'%s'},[0,0,1,1],0,0,0]";
        // Formatting the command first fills its %s, so the outer formatted call only numbers the
        // keys '%d' from 0 to 29. Each command carries 7000 characters, under the 8200 that the
        // "Scene command" case rejects, but thirty of them (over 210,000 characters) are expected
        // to fail at the commit.
        String big = "ui_patch changes:{" + String.join(",", java.util.Collections.nCopies(30, "'%d':" + e.formatted("x".repeat(7000))))
                .formatted(java.util.stream.IntStream.range(0, 30).boxed().toArray()) + "}";
        return Stream.of(
                arguments("Scene command limit", List.of("ui_begin count:2049," + rect + "[0,0,1,1]")),
                arguments("Scene bounds", List.of("ui_begin count:1," + rect + "[0,0,1]")),
                arguments("Scene dimensions", List.of("ui_begin count:1," + rect + "[0,0,8193,166]")),
                arguments("WIGO text length or type", List.of("ui_begin count:1,title:'" + "x".repeat(257) + "',full:true,rect:[0,0,1,1]")),
                arguments("Scene index", List.of(begin, "ui_patch changes:{'2':" + R + "}")),
                arguments("Unknown drawing instruction", List.of(begin, "ui_patch changes:{'0':['w',null,null,0]}")),
                arguments("Drawing instruction arguments", List.of(begin, "ui_patch changes:{'0':['r',null,null,0]}")),
                arguments("Scene transform", List.of(begin, "ui_patch changes:{'0':['r',[1,0,0,1,0],null,0,0,16,16,-1,0]}")),
                arguments("Scene number", List.of(begin, "ui_patch changes:{'0':['r',null,null,1e11,0,16,16,-1,0]}")),
                arguments("Non-vanilla resource", List.of(begin, "ui_patch changes:{'0':" + ICON.replace("wigo:", "mymod:") + "}")),
                arguments("Scene command", List.of(begin, "ui_patch changes:{'0':" + e.formatted("x".repeat(8200)) + "}")),
                arguments("Scene copy limit", List.of(full, "ui_patch changes:{},copies:[[0,0,1]]")),
                arguments("Scene copy shape", List.of(begin, "ui_patch changes:{},copies:[[0,0]]")),
                arguments("Scene copy index", List.of(begin, "ui_patch changes:{},copies:[[0,-1,1]]")),
                arguments("Scene copy bounds", List.of(begin, "ui_patch changes:{},copies:[[1,0,2]]")),
                arguments("Overlapping scene copy", List.of(begin, "ui_patch changes:{},copies:[[0,0,2],[0,1,1]]")),
                arguments("Unknown scene operation", List.of(begin, "ui_redo changes:{}")),
                arguments("Incomplete scene", List.of(full, "ui_commit carried:null")),
                arguments("Scene carried item", List.of(begin, "ui_commit carried:'apple'")),
                arguments("Scene byte budget", List.of(full.replace("count:2", "count:30"), big, "ui_commit carried:null")));
    }

    @ParameterizedTest
    @MethodSource
    void rejects(String error, List<String> packets) {
        GuiScene scene = committed();
        // Revision 2 follows the committed revision 1, so these packets reach validation instead
        // of being ignored as stale; the earlier packets must not throw, and only the last must
        // throw with the exact message.
        packets.subList(0, packets.size() - 1).forEach(text -> scene.accept(packet(1, 2, text)));
        JsonObject last = packet(1, 2, packets.getLast());
        assertEquals(error, assertThrows(IllegalArgumentException.class, () -> scene.accept(last)).getMessage());
    }
}
