/*
 * Maps JSON packet objects and draw-command arrays to small integer template ids by exact shape,
 * returning -1 when nothing matches. An object template is an optional op value plus an ordered
 * key list. A draw template is a command name plus the expected array length. A template's id is
 * its position in OBJECTS or DRAW, so the order in which templates are added decides every id.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Fixed templates for known packet object layouts and draw commands. */
final class PacketTemplates {
    record ObjectSchema(String op, List<String> keys) { }

    /**
     * DRAW and LENGTHS are parallel arrays: LENGTHS[i] is the full array length, command name
     * included, expected for command DRAW[i].
     */
    static final List<String> DRAW = List.of("r", "t", "e", "c", "b", "s", "a", "i", "o", "k", "v", "h", "n", "m", "l", "z", "q");
    static final int[] LENGTHS = {9, 9, 9, 9, 13, 13, 14, 7, 7, 8, 8, 8, 6, 5, 5, 4, 4};

    static final List<ObjectSchema> OBJECTS;
    static {
        // Each scene() call adds two consecutive ids and each add() call adds one. Inserting or
        // reordering entries shifts every later id.
        var schemas = new ArrayList<ObjectSchema>();
        scene(schemas, "ui_begin", "op session revision count title full rect");
        scene(schemas, "ui_patch", "op session revision changes");
        // Both layouts are kept: with and without copies.
        scene(schemas, "ui_patch", "op session revision changes copies");
        scene(schemas, "ui_commit", "op session revision carried");
        scene(schemas, "ui_update", "op session revision count title full rect changes carried");
        scene(schemas, "ui_update", "op session revision count title full rect changes carried copies");
        add(schemas, "cursor", "op actor session x y hover");
        add(schemas, "patch", "op actor session revision slots");
        add(schemas, "commit", "op actor session revision carried");
        add(schemas, "commit", "op actor session revision");
        add(schemas, "update", "op actor session revision slots");
        add(schemas, "update", "op actor session revision slots carried");
        add(schemas, "close", "op actor session");
        add(schemas, null, "id count components");
        add(schemas, null, "id components");
        add(schemas, null, "id count");
        add(schemas, null, "id");
        add(schemas, null, "version kind session window x y hover share receive");
        add(schemas, "batch", "op states");
        add(schemas, "batch", "op activity gui");
        OBJECTS = List.copyOf(schemas);
    }

    /**
     * Registers the layout and then the same layout with a trailing actor key. For example, the
     * first ui_begin layout gets id 0 and the one ending in actor gets id 1.
     */
    private static void scene(List<ObjectSchema> schemas, String op, String fields) {
        add(schemas, op, fields);
        add(schemas, op, fields + " actor");
    }
    private static void add(List<ObjectSchema> schemas, String op, String fields) {
        schemas.add(new ObjectSchema(op, List.of(fields.split(" "))));
    }

    /**
     * Keys are compared as an ordered list in the object's own key order, so the same key set in a
     * different order does not match. When the template names an op, the object's op must be a
     * JSON string equal to it. Each template with an op lists op as a key, so the key check has
     * already ensured op is present. The first matching template wins, which is why two ui_patch
     * layouts can coexist.
     */
    static int object(JsonObject object) {
        var keys = new ArrayList<>(object.keySet());
        for (int index = 0; index < OBJECTS.size(); index++) {
            var schema = OBJECTS.get(index);
            if (keys.equals(schema.keys())
                    && (schema.op() == null || object.get("op").isJsonPrimitive()
                    && object.get("op").getAsJsonPrimitive().isString()
                    && object.get("op").getAsString().equals(schema.op()))) return index;
        }
        return -1;
    }

    /**
     * Needs a string command name at index 0 and an array length equal to LENGTHS for that
     * command. For example, ["t", plus 8 more] has size 9 and yields id 1. The t command (id 1)
     * also accepts sizes 10 and 11.
     */
    static int draw(JsonArray array) {
        if (array.isEmpty() || !array.get(0).isJsonPrimitive()
                || !array.get(0).getAsJsonPrimitive().isString()) return -1;
        int id = DRAW.indexOf(array.get(0).getAsString());
        if (id < 0) return -1;
        return array.size() == LENGTHS[id] || id == 1 && (array.size() == 10 || array.size() == 11) ? id : -1;
    }

    /** True when the runs at index 9 spell exactly the text at index 3. */
    static boolean styledLiteral(JsonArray array) {
        // Each run must be a 4-element array whose first element is a string. One malformed run
        // makes the whole check false.
        if (array.size() < 10 || !array.get(3).isJsonPrimitive()
                || !array.get(3).getAsJsonPrimitive().isString() || !array.get(9).isJsonArray()) return false;
        var text = new StringBuilder();
        for (JsonElement value : array.get(9).getAsJsonArray()) {
            if (!value.isJsonArray()) return false;
            JsonArray run = value.getAsJsonArray();
            if (run.size() != 4 || !run.get(0).isJsonPrimitive() || !run.get(0).getAsJsonPrimitive().isString()) return false;
            text.append(run.get(0).getAsString());
        }
        return text.toString().equals(array.get(3).getAsString());
    }
}
