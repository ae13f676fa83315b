/*
 * Swaps translatable strings in protocol JSON for compact references of the form {"$text":[key,
 * language, args, visual]} and can turn such references back into text. Both directions go through
 * a Provider set process-wide with provider(). transform() walks the JSON with a numeric scope
 * that marks which positions are visible text. Those positions are root titles, caption text and
 * run text inside GUI changes, and label values. isReference(), reference() and validate() bound
 * each reference: key and language below the WireDictionary sizes, at most 16 arguments, string
 * arguments of at most 2048 characters and at most 8 levels of nesting.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Compact translation references for protocol text. */
public final class ProtocolText {
    public interface Provider {
        /** Returns a reference element for the source text, or null when none is available. */
        JsonElement reference(String source, boolean visual);
        String resolve(int key, int language, JsonArray args, boolean visual);
    }

    /**
     * While this is null, encoding leaves strings as they are and resolving copies references
     * unchanged.
     */
    private static volatile Provider provider;

    private ProtocolText() { }

    public static void provider(Provider value) { provider = value; }
    public static Provider provider() { return provider; }

    public static boolean isReference(JsonElement value) {
        return isReference(value, 0);
    }

    /**
     * An argument is either a string of at most 2048 characters or a nested reference. Each
     * nesting level adds one to depth, and anything past depth 8 is rejected.
     */
    private static boolean argument(JsonElement arg, int depth) {
        return depth <= 8 && (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isString()
                && arg.getAsString().length() <= 2048 || isReference(arg, depth));
    }

    private static boolean isReference(JsonElement value, int depth) {
        if (depth > 8) return false;
        if (!value.isJsonObject() || value.getAsJsonObject().size() != 1
                || !value.getAsJsonObject().has("$text")) return false;
        JsonElement parts = value.getAsJsonObject().get("$text");
        if (!parts.isJsonArray() || parts.getAsJsonArray().size() != 4) return false;
        JsonArray array = parts.getAsJsonArray();
        // The numbers are matched on their JSON text, so only plain non-negative integers of up to
        // five digits without leading zeros pass. For example, 42 passes, while 042, 42.0 and 4e1
        // fail, and each must then be below its dictionary size.
        return array.get(0).isJsonPrimitive() && array.get(0).getAsJsonPrimitive().isNumber()
                && array.get(1).isJsonPrimitive() && array.get(1).getAsJsonPrimitive().isNumber()
                && array.get(0).toString().matches("(0|[1-9][0-9]{0,4})")
                && array.get(1).toString().matches("(0|[1-9][0-9]{0,4})")
                && array.get(0).getAsInt() < WireDictionary.KEYS.size()
                && array.get(1).getAsInt() < WireDictionary.LANGUAGES.size()
                && array.get(2).isJsonArray() && array.get(2).getAsJsonArray().size() <= 16
                && array.get(2).getAsJsonArray().asList().stream()
                .allMatch(arg -> argument(arg, depth + 1)) && array.get(3).isJsonPrimitive()
                && array.get(3).getAsJsonPrimitive().isBoolean();
    }

    /**
     * Throws IllegalArgumentException instead of returning null. The arguments are deep-copied, so
     * later changes to the caller's array do not reach the result.
     */
    public static JsonObject reference(int key, int language, JsonArray arguments, boolean visual) {
        if (key < 0 || key >= WireDictionary.KEYS.size() || language < 0
                || language >= WireDictionary.LANGUAGES.size() || arguments.size() > 16)
            throw new IllegalArgumentException("WIGO translation reference");
        for (JsonElement arg : arguments) {
            if (!argument(arg, 1)) throw new IllegalArgumentException("WIGO translation argument");
        }
        JsonArray parts = new JsonArray();
        parts.add(key);
        parts.add(language);
        parts.add(arguments.deepCopy());
        parts.add(visual);
        JsonObject result = new JsonObject();
        result.add("$text", parts);
        return result;
    }

    public static void validate(JsonElement value, int maxChars) {
        // For a reference, its parts are passed back through reference() so that any bound it
        // breaks throws. The compact JSON length of the whole reference must then fit maxChars.
        if (isReference(value)) {
            JsonObject object = value.getAsJsonObject();
            JsonArray parts = object.getAsJsonArray("$text");
            if (object.size() != 1 || parts.size() != 4) {
                throw new IllegalArgumentException("WIGO translation shape");
            }
            reference(parts.get(0).getAsInt(), parts.get(1).getAsInt(), parts.get(2).getAsJsonArray(),
                    parts.get(3).getAsBoolean());
            if (value.toString().length() > maxChars) {
                throw new IllegalArgumentException("WIGO translated text length");
            }
        } else if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                || value.getAsString().length() > maxChars) {
            throw new IllegalArgumentException("WIGO text length or type");
        }
    }

    public static JsonElement encode(JsonElement value, boolean enabled) {
        return encode(value, enabled, true);
    }

    /**
     * After encoding, two opt-outs are applied from the source. A true literalTitle puts the raw
     * title back, and each integer listed in literalChanges puts the raw changes entry with that
     * index back. A list of more than 2048 indices throws. Listed indices with no entry in changes
     * are skipped.
     */
    public static JsonElement encode(JsonElement value, boolean enabled, boolean rich) {
        JsonElement encoded = transform(value, enabled, false, false, false, 0, rich);
        if (value.isJsonObject()) {
            JsonObject source = value.getAsJsonObject();
            JsonObject result = encoded.getAsJsonObject();
            if (source.has("literalTitle") && source.get("literalTitle").getAsBoolean()
                    && source.has("title")) result.add("title", source.get("title").deepCopy());
            if (source.has("literalChanges") && source.has("changes")) {
                JsonArray indices = source.getAsJsonArray("literalChanges");
                if (indices.size() > 2048) throw new IllegalArgumentException("Literal caption bounds");
                for (JsonElement index : indices) {
                    String id = Integer.toString(index.getAsInt());
                    if (source.getAsJsonObject("changes").has(id)) {
                        result.getAsJsonObject("changes")
                                .add(id, source.getAsJsonObject("changes").get(id).deepCopy());
                    }
                }
            }
        }
        return encoded;
    }

    /**
     * Without a provider, references come back as copies rather than strings.
     */
    public static JsonElement resolve(JsonElement value) {
        return transform(value, false, true, false, false, 0, true);
    }

    /**
     * Walks the value, tracking a scope so that only translatable fields (root titles, caption
     * text inside GUI changes, and labels) are encoded or resolved; everything else is copied.
     */
    private static JsonElement transform(JsonElement value, boolean enabled, boolean resolve, boolean visible,
                                         boolean visual, int scope, boolean rich) {
        Provider active = provider;
        // Only references in visible positions are validated (up to 4096 characters) and resolved.
        // Elsewhere a reference falls through and is copied like an ordinary object.
        if (isReference(value) && visible) {
            validate(value, 4096);
            if (resolve && active != null) {
                JsonArray parts = value.getAsJsonObject().getAsJsonArray("$text");
                return new JsonPrimitive(active.resolve(parts.get(0).getAsInt(), parts.get(1).getAsInt(),
                        parts.get(2).getAsJsonArray(), parts.get(3).getAsBoolean()));
            }
            return value.deepCopy();
        }
        if (value.isJsonObject()) {
            JsonObject next = new JsonObject();
            JsonObject object = value.getAsJsonObject();
            // Scope values: 0 is the root; 1 is the changes object of a ui_ packet; 2 is each
            // value in it; 3 is plain copying; 4 is the labels object; 5 is a caption's runs
            // array; 6 is one run.
            boolean gui = scope == 0 && object.has("op") && object.get("op").getAsString().startsWith("ui_");
            boolean visualTitle = scope == 0 && object.has("kind")
                    && object.get("kind").getAsString().equals("chest");
            // Only the root title and the direct values under labels are visible. The title counts
            // as visual only when the root kind is chest.
            object.entrySet().forEach(entry -> next.add(entry.getKey(), transform(entry.getValue(), enabled, resolve,
                    scope == 4 || scope == 0 && entry.getKey().equals("title"),
                    scope == 4 || visualTitle && entry.getKey().equals("title"),
                    gui && entry.getKey().equals("changes") ? 1 : scope == 0 && entry.getKey().equals("labels") ? 4
                            : scope == 1 ? 2 : 3, rich)));
            return next;
        }
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            JsonArray next = new JsonArray();
            // A caption is a t draw array of 9 to 11 elements found directly under changes. Its
            // element 3 is visible text, and element 9 holds runs only when rich is set; otherwise
            // the runs are copied as plain data.
            boolean caption = scope == 2 && array.size() >= 9 && array.size() <= 11
                    && array.get(0).isJsonPrimitive() && array.get(0).getAsString().equals("t");
            for (int i = 0; i < array.size(); i++) {
                next.add(transform(array.get(i), enabled, resolve, caption && i == 3 || scope == 6 && i == 0,
                        caption && i == 3 || scope == 6 && i == 0,
                        caption && i == 9 && rich ? 5 : scope == 5 ? 6 : 3, rich));
            }
            // After resolving, the caption text at index 3 is rebuilt by joining the first string
            // of each run, so it matches the resolved runs.
            if (resolve && caption && next.size() >= 10 && !next.get(9).isJsonNull()) {
                var plain = new StringBuilder();
                for (JsonElement run : next.get(9).getAsJsonArray()) {
                    plain.append(run.getAsJsonArray().get(0).getAsString());
                }
                next.set(3, new JsonPrimitive(plain.toString()));
            }
            return next;
        }
        // A visible string becomes a reference only when the provider returns one whose JSON fits
        // 2048 characters for visual text or 256 otherwise. Otherwise the original string is kept.
        if (enabled && visible && active != null && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isString()) {
            JsonElement ref = active.reference(value.getAsString(), visual);
            if (ref != null && ref.toString().length() <= (visual ? 2048 : 256)) return ref;
        }
        return value.deepCopy();
    }
}
