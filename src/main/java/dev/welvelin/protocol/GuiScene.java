/*
 * Mirrors a GUI scene as a list of JSON drawing commands plus a title, a bounding rect and a
 * carried item, and builds the messages that move a receiver from one scene to the next. accept
 * applies packets whose session matches and whose revision is exactly one past the committed one.
 * ui_begin stages a header and a pending array, ui_patch fills that array with validated commands
 * and copies of committed ones, and ui_commit swaps it in after whole-scene checks; ui_update runs
 * the same three steps in one packet. messages builds that same sequence on the sending side,
 * giving every packet the same revision because accept advances revision only at commit.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class GuiScene {
    /**
     * Cap on the command count a ui_begin may name and on the number of entries in one patch's
     * changes or copies.
     */
    public static final int MAX_COMMANDS = 2_048;
    /**
     * Cap on the summed serialized length of all commands at commit, also applied to the
     * characters one patch copies.
     */
    public static final int MAX_SCENE_CHARS = 192 * 1_024;
    /**
     * Cap on one command's serialized length, checked before anything else in validateCommand.
     */
    public static final int MAX_COMMAND_CHARS = 8 * 1_024;

    public long session;
    /**
     * Revision of the committed scene; each packet of the next update must carry exactly this plus
     * one.
     */
    public long revision;
    /**
     * False until the first commit succeeds through either accept path.
     */
    public boolean ready;
    public String title = "";
    /**
     * Title element as sent, which may be structured text; title holds its string only when this
     * is a primitive.
     */
    private JsonElement titleValue = new JsonPrimitive("");
    public float left;
    public float top;
    /**
     * These default bounds stay in effect until the first commit copies rect from a ui_begin
     * header.
     */
    public float rawWidth = 176;
    public float rawHeight = 166;
    /**
     * Committed commands; this class replaces the array as a whole at commit and writes only to
     * pending, so patches can copy from it while the next scene is built.
     */
    private JsonArray[] commands = new JsonArray[0];
    /**
     * Scene being assembled between ui_begin and ui_commit; null when no begin is open, which
     * makes later patches and commits be ignored.
     */
    private JsonArray[] pending;
    /**
     * Copy of the ui_begin packet, read by patches for the full flag and at commit for rect and
     * title.
     */
    private JsonObject pendingHeader;
    /**
     * Carried item as a JSON object, or JSON null when none.
     */
    private JsonElement carried = JsonNull.INSTANCE;

    public GuiScene(long session, long revision) {
        this.session = session;
        this.revision = revision;
    }

    /**
     * Returns true only when a commit is applied; packets for another session or revision return
     * false, and failed checks throw IllegalArgumentException.
     */
    public boolean accept(JsonObject packet) {
        if (packet.get("session").getAsLong() != session)
            return false;
        long rev = packet.get("revision").getAsLong();
        // Begin, patch and commit all carry the same revision, so with revision 7 committed every
        // packet of the update must say 8.
        if (rev != revision + 1)
            return false;
        String op = packet.get("op").getAsString();
        if (op.equals("ui_update"))
            return atomic(packet);
        if (op.equals("ui_begin")) {
            int count = packet.get("count").getAsInt();
            if (count < 0 || count > MAX_COMMANDS)
                throw new IllegalArgumentException("Scene command limit");

            JsonArray rect = packet.getAsJsonArray("rect");
            if (rect.size() != 4)
                throw new IllegalArgumentException("Scene bounds");
            // Each of the four rect values must be finite and within 1e10 in magnitude before the
            // size range below is checked.
            for (JsonElement value : rect)
                finite(value.getAsFloat());

            if (rect.get(2).getAsFloat() < 1
                    || rect.get(3).getAsFloat() < 1
                    || rect.get(2).getAsFloat() > 8_192
                    || rect.get(3).getAsFloat() > 8_192)
                throw new IllegalArgumentException("Scene dimensions");

            ProtocolText.validate(packet.get("title"), MirrorState.MAX_TITLE_CHARS);

            pendingHeader = packet.deepCopy();
            // A full rebuild starts with every slot null, so each index must be patched; otherwise
            // the committed commands are kept, truncated or null-padded to count, e.g. 10
            // committed and count 12 leaves slots 10 and 11 to fill.
            pending = packet.has("full") && packet.get("full").getAsBoolean()
                    ? new JsonArray[count]
                    : Arrays.copyOf(commands, count);
            return false;
        }

        // Patches and commits with no open begin are dropped rather than rejected.
        if (pending == null)
            return false;
        if (op.equals("ui_patch")) {
            JsonObject changes = packet.getAsJsonObject("changes");
            if (changes.size() > MAX_COMMANDS)
                throw new IllegalArgumentException("Scene patch limit");
            // All changes and copies are checked before any slot is written, so a rejected patch
            // leaves pending as it was.
            for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
                // A non-numeric key throws NumberFormatException, which is itself an
                // IllegalArgumentException.
                int index = Integer.parseInt(entry.getKey());
                if (index < 0 || index >= pending.length)
                    throw new IllegalArgumentException("Scene index");
                validateCommand(entry.getValue().getAsJsonArray());
            }

            JsonArray copies = packet.has("copies")
                    ? packet.getAsJsonArray("copies")
                    : new JsonArray();
            // Copy ranges are allowed only when the open begin was not a full rebuild.
            if (copies.size() > MAX_COMMANDS || !copies.isEmpty()
                    && pendingHeader.has("full") && pendingHeader.get("full").getAsBoolean())
                throw new IllegalArgumentException("Scene copy limit");
            BitSet used = new BitSet(pending.length);
            int copiedChars = 0;
            for (JsonElement value : copies) {
                JsonArray range = value.getAsJsonArray();
                if (range.size() != 3)
                    throw new IllegalArgumentException("Scene copy shape");
                // Each of from, to and length must be a JSON number of one to four digits, so 0 to
                // 9999 with no sign, fraction or exponent.
                for (JsonElement number : range)
                    if (!number.isJsonPrimitive()
                            || !number.getAsJsonPrimitive().isNumber()
                            || !number.toString().matches("[0-9]{1,4}"))
                        throw new IllegalArgumentException("Scene copy index");
                int from = range.get(0).getAsInt();
                int to = range.get(1).getAsInt();
                int length = range.get(2).getAsInt();
                // The bounds are written as subtractions: from + length may not pass the committed
                // count and to + length may not pass the pending count, e.g. [7, 9, 3] with 10
                // committed and 12 pending copies commands 7 to 9 into slots 9 to 11.
                if (length < 1 || from > commands.length - length || to > pending.length - length)
                    throw new IllegalArgumentException("Scene copy bounds");
                for (int index = 0; index < length; index++) {
                    // A destination slot may be covered by only one copy across all ranges of this
                    // patch.
                    if (used.get(to + index))
                        throw new IllegalArgumentException("Overlapping scene copy");
                    used.set(to + index);
                    // The copy budget is counted per patch, over all its ranges, not over the
                    // whole pending scene.
                    copiedChars += commands[from + index].toString().length();
                    if (copiedChars > MAX_SCENE_CHARS)
                        throw new IllegalArgumentException("Scene copy budget");
                }
            }
            // Second pass applies the copies, always reading from the committed scene, never from
            // pending.
            for (JsonElement value : copies) {
                JsonArray range = value.getAsJsonArray();
                int from = range.get(0).getAsInt();
                int to = range.get(1).getAsInt();
                int length = range.get(2).getAsInt();
                for (int index = 0; index < length; index++)
                    pending[to + index] = commands[from + index].deepCopy();
            }
            // Changes are written after copies, so a slot named by both ends up with the change.
            for (Map.Entry<String, JsonElement> entry : changes.entrySet())
                pending[Integer.parseInt(entry.getKey())] = entry.getValue().getAsJsonArray().deepCopy();
            return false;
        }

        // An unknown op throws only while a begin is open; without one it was already dropped
        // above.
        if (!op.equals("ui_commit"))
            throw new IllegalArgumentException("Unknown scene operation");
        int chars = 0;
        // A slot left null by a full begin or by a grown count makes the commit fail, leaving
        // pending open.
        for (JsonArray command : pending) {
            if (command == null)
                throw new IllegalArgumentException("Incomplete scene");
            chars += command.toString().length();
        }
        if (chars > MAX_SCENE_CHARS)
            throw new IllegalArgumentException("Scene byte budget");

        // An absent carried field keeps the previous item, while an explicit JSON null clears it.
        JsonElement nextCarried = packet.has("carried") ? packet.get("carried") : carried;
        if (!nextCarried.isJsonNull()
                && (!nextCarried.isJsonObject() || nextCarried.toString().length() > MirrorState.MAX_STACK_CHARS))
            throw new IllegalArgumentException("Scene carried item");

        // Fields change only from here on, after every check has passed, so a failing commit
        // alters nothing committed.
        JsonArray rect = pendingHeader.getAsJsonArray("rect");
        left = rect.get(0).getAsFloat();
        top = rect.get(1).getAsFloat();
        rawWidth = rect.get(2).getAsFloat();
        rawHeight = rect.get(3).getAsFloat();
        titleValue = pendingHeader.get("title").deepCopy();
        title = titleValue.isJsonPrimitive() ? titleValue.getAsString() : "";
        commands = pending;
        pending = null;
        pendingHeader = null;
        carried = nextCarried.deepCopy();
        // Revision advances only here, to the value all packets of this update carried.
        revision = rev;
        ready = true;
        return true;
    }

    /**
     * Runs begin, patch and commit on a scratch scene sharing the committed commands and carried
     * item, then copies its result back, so an exception from any step leaves this scene and any
     * begin/patch sequence it has open untouched.
     */
    private boolean atomic(JsonObject update) {
        GuiScene next = new GuiScene(session, revision);
        next.commands = commands;
        next.carried = carried;
        JsonObject begin = update.deepCopy();
        // The update already holds count, rect, title and full, so a copy with the op renamed
        // serves as the begin.
        begin.addProperty("op", "ui_begin");
        next.accept(begin);
        // Patch and commit use revision + 1, the value accept already required of the update
        // itself.
        JsonObject patch = packet("ui_patch", session, revision + 1);
        patch.add("changes", update.get("changes"));
        if (update.has("copies"))
            patch.add("copies", update.get("copies"));
        next.accept(patch);
        JsonObject commit = packet("ui_commit", session, revision + 1);
        if (update.has("carried"))
            commit.add("carried", update.get("carried"));
        if (!next.accept(commit))
            return false;
        commands = next.commands;
        carried = next.carried;
        title = next.title;
        titleValue = next.titleValue;
        left = next.left;
        top = next.top;
        rawWidth = next.rawWidth;
        rawHeight = next.rawHeight;
        revision = next.revision;
        ready = true;
        // Clearing pending drops any begin/patch sequence that was open before this update
        // arrived.
        pending = null;
        pendingHeader = null;
        return true;
    }

    /**
     * Exact-match list of twelve icon ids under the wigo namespace, which validateCommand accepts
     * for type b in place of a minecraft: resource.
     */
    public static boolean isWigoIcon(String id) {
        return switch (id) {
            case "wigo:textures/gui/face.png", "wigo:textures/gui/modrinth.png", "wigo:textures/gui/curseforge.png",
                 "wigo:textures/gui/info.png", "wigo:textures/gui/github.png", "wigo:textures/gui/issues.png",
                 "wigo:textures/gui/cursor/food.png", "wigo:textures/gui/cursor/air.png", "wigo:textures/gui/cursor/search.png",
                 "wigo:textures/gui/cursor/withered.png", "wigo:textures/gui/cursor/heart.png", "wigo:textures/gui/cursor/bug.png" -> true;
            default -> false;
        };
    }

    /**
     * Checks one command: element 0 is a type letter that fixes the element count, element 1 an
     * optional six-number transform, element 2 an optional four-number clip, and later elements
     * are checked per type.
     */
    public static void validateCommand(JsonArray command) {
        if (command.size() < 4 || command.toString().length() > MAX_COMMAND_CHARS)
            throw new IllegalArgumentException("Scene command");
        String type = command.get(0).getAsString();
        int length = switch (type) {
            case "r", "t", "e", "c" -> 9;
            case "b", "s" -> 13;
            case "a" -> 14;
            case "i", "o" -> 7;
            case "k", "v", "h" -> 8;
            case "n" -> 6;
            case "m", "l" -> 5;
            case "z", "q" -> 4;
            default -> throw new IllegalArgumentException("Unknown drawing instruction");
        };
        // Only type t may also have 10 or 11 elements, adding style runs at index 9 and a
        // placement at index 10.
        if (command.size() != length && (!type.equals("t") || command.size() != 10 && command.size() != 11))
            throw new IllegalArgumentException("Drawing instruction arguments");
        if (!command.get(1).isJsonNull()) {
            JsonArray matrix = command.get(1).getAsJsonArray();
            if (matrix.size() != 6)
                throw new IllegalArgumentException("Scene transform");
            for (JsonElement value : matrix)
                finite(value.getAsFloat());
        }
        if (!command.get(2).isJsonNull()) {
            JsonArray scissor = command.get(2).getAsJsonArray();
            if (scissor.size() != 4)
                throw new IllegalArgumentException("Scene clip");
            for (JsonElement value : scissor)
                finite(value.getAsFloat());
        }
        // Types b, s, a, k and l name a minecraft: resource in element 3, except that b may name
        // one of the wigo icons instead.
        if (Set.of("b", "s", "a", "k", "l").contains(type)
                && (!type.equals("b") || !isWigoIcon(command.get(3).getAsString())))
            resource(command.get(3).getAsString());
        if (type.equals("l")) {
            if (!command.get(3).getAsString().matches("minecraft:textures/entity/signs/[a-z_]+\\.png"))
                throw new IllegalArgumentException("Sign texture");
            // The result is discarded; the read matters only when Gson cannot read the value as a
            // boolean and throws.
            command.get(4).getAsBoolean();
        }
        if (type.equals("o")) {
            resource(command.get(3).getAsString());
            // On top of the resource check, the id must be a bare minecraft: name of lowercase
            // letters and underscores.
            if (!command.get(3).getAsString().matches("minecraft:[a-z_]+"))
                throw new IllegalArgumentException("Sign wood type");
            rect(command.get(4));
            command.get(6).getAsBoolean();
        }
        if (type.equals("a"))
            resource(command.get(4).getAsString());
        if (type.equals("t"))
            ProtocolText.validate(command.get(3), 2_048);
        // Style runs, each [text, font resource, color or null, flags], are checked only when
        // index 9 is present and not null.
        if (type.equals("t") && command.size() >= 10 && !command.get(9).isJsonNull()) {
            JsonArray runs = command.get(9).getAsJsonArray();
            if (runs.size() > 128)
                throw new IllegalArgumentException("Text style limit");
            StringBuilder plain = new StringBuilder();
            // When the command text and every run text are plain strings, the runs must spell the
            // text exactly, e.g. text "Hi there" with runs "Hi " and "there"; one structured run
            // turns this check off.
            boolean literal = command.get(3).isJsonPrimitive();
            for (JsonElement value : runs) {
                JsonArray run = value.getAsJsonArray();
                if (run.size() != 4)
                    throw new IllegalArgumentException("Text style");
                ProtocolText.validate(run.get(0), 2_048);
                if (run.get(0).isJsonPrimitive())
                    plain.append(run.get(0).getAsString());
                else
                    literal = false;
                resource(run.get(1).getAsString());
                // Flags must fit in five bits, 0 to 31.
                if (run.get(3).getAsInt() < 0 || run.get(3).getAsInt() > 0x1F)
                    throw new IllegalArgumentException("Text style flags");
                if (!run.get(2).isJsonNull())
                    run.get(2).getAsInt();
            }
            if (literal && !plain.toString().equals(command.get(3).getAsString()))
                throw new IllegalArgumentException("Text style content");
        }
        if (type.equals("t") && command.size() == 11) {
            JsonArray placement = command.get(10).getAsJsonArray();
            // Placement is [0, a finite number, a width from 1 to 8192].
            if (placement.size() != 3 || placement.get(0).getAsInt() != 0)
                throw new IllegalArgumentException("Text placement");
            finite(placement.get(1).getAsFloat());
            int width = placement.get(2).getAsInt();
            if (width < 1 || width > 8_192)
                throw new IllegalArgumentException("Text placement width");
        }
        if (type.equals("i")
                && (!command.get(3).isJsonObject() || command.get(3).toString().length() > MirrorState.MAX_STACK_CHARS))
            throw new IllegalArgumentException("Scene item");
        if (type.equals("q") && command.get(3).getAsString().length() > 256)
            throw new IllegalArgumentException("Chat draft length");
        if (type.equals("m")) {
            int y = command.get(3).getAsInt();
            // Strips start at rows 0, 32, 64 or 96, and the payload must decode to exactly one
            // 32-row strip.
            if (y < 0 || y > 96 || y % 32 != 0)
                throw new IllegalArgumentException("Map strip bounds");
            MapPalette.decode(command.get(4).getAsString());
        }
        if (type.equals("e")) {
            if (!command.get(4).isJsonObject()
                    || command.get(4).toString().length() > 8_192)
                throw new IllegalArgumentException("Entity preview");
            JsonObject preview = command.get(4).getAsJsonObject();
            if (preview.has("type")) {
                resource(preview.get("type").getAsString());
                // Equipment is read whenever type is present and may hold at most 8 entries.
                if (preview.getAsJsonObject("equipment").size() > 8)
                    throw new IllegalArgumentException("Entity equipment");
            }
            if (preview.has("angles"))
                vector(preview.get("angles"), 4);
            if (preview.has("stand")) {
                JsonArray flags = preview.getAsJsonArray("stand");
                if (flags.size() != 2)
                    throw new IllegalArgumentException("Armor stand flags");
                for (JsonElement flag : flags)
                    if (!flag.isJsonPrimitive()
                            || !flag.getAsJsonPrimitive().isBoolean())
                        throw new IllegalArgumentException("Armor stand flag");
            }
            // Transform is [3 numbers, 4 numbers, 4 numbers or null], each number finite.
            if (preview.has("transform")) {
                JsonArray transform = preview.getAsJsonArray("transform");
                if (transform.size() != 3)
                    throw new IllegalArgumentException("Entity transform");
                vector(transform.get(0), 3);
                vector(transform.get(1), 4);
                if (!transform.get(2).isJsonNull())
                    vector(transform.get(2), 4);
            }
        }
        if (type.equals("e") || type.equals("n"))
            rect(command.get(5));
        if (type.equals("k"))
            rect(command.get(4));
        if (type.equals("h")) {
            rect(command.get(4));
            if (command.get(6).getAsJsonArray().size() != 3
                    || command.get(7).getAsJsonArray().size() != 4
                    || !command.get(3).isJsonNull() && !command.get(3).isJsonObject())
                throw new IllegalArgumentException("Smithing preview");
        }
        if (type.equals("v"))
            rect(command.get(3));
        if (type.equals("t"))
            command.get(7).getAsBoolean();
        // For type c only elements 1 to 7 get the number check, because element 8 may reach
        // 4_102_444_800_000, far past the 1e10 bound in finite, and has its own range test below.
        if (type.equals("c")) {
            for (int index = 1; index < 8; index++)
                finiteNumbers(command.get(index));
            command.get(6).getAsBoolean();
            command.get(7).getAsBoolean();
            long epoch = command.get(8).getAsLong();
            if (epoch < 0 || epoch > 4_102_444_800_000L)
                throw new IllegalArgumentException("Caret clock");
        } else
            finiteNumbers(command);
    }

    /**
     * Checks only that bounds form a four-element array; the numbers in them are covered by the
     * closing finiteNumbers pass in validateCommand.
     */
    private static void rect(JsonElement value) {
        if (!value.isJsonArray() || value.getAsJsonArray().size() != 4)
            throw new IllegalArgumentException("Preview bounds");
    }

    /**
     * Requires exactly length elements, each a numeric primitive within finite's bounds; unlike
     * finiteNumbers, strings and nulls are rejected.
     */
    private static void vector(JsonElement value, int length) {
        if (!value.isJsonArray() || value.getAsJsonArray().size() != length)
            throw new IllegalArgumentException("Preview vector");
        for (JsonElement number : value.getAsJsonArray()) {
            if (!number.isJsonPrimitive()
                    || !number.getAsJsonPrimitive().isNumber())
                throw new IllegalArgumentException("Preview number");
            finite(number.getAsFloat());
        }
    }

    /**
     * Walks arrays recursively and checks each numeric primitive; strings, booleans, nulls and
     * JSON objects are passed over.
     */
    private static void finiteNumbers(JsonElement value) {
        if (value.isJsonArray())
            for (JsonElement child : value.getAsJsonArray())
                finiteNumbers(child);
        else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber())
            finite(value.getAsFloat());
    }

    /**
     * Rejects NaN, infinities and magnitudes above 1e10; a double too large for float reaches here
     * as infinity and fails too.
     */
    private static void finite(float value) {
        if (!Float.isFinite(value) || Math.abs(value) > 1e10F)
            throw new IllegalArgumentException("Scene number");
    }

    public static void resource(String id) {
        // substring(10) skips the "minecraft:" prefix, so the path after it must be non-empty and
        // use only lowercase letters, digits, slash, dot, underscore and hyphen; the 256 limit
        // counts the whole id.
        if (!id.startsWith("minecraft:") || id.length() > 256 || !id.substring(10).matches("[a-z0-9/._-]+"))
            throw new IllegalArgumentException("Non-vanilla resource");
    }

    public JsonArray[] commands() {
        return commands;
    }

    public JsonElement carried() {
        return carried;
    }

    public JsonElement titleValue() {
        return titleValue;
    }

    /**
     * Shrinks scenes wider than 512 or taller than 384 so both fit, never enlarging, e.g. 1024 by
     * 300 gives min(1, 0.5, 1.28) = 0.5.
     */
    public float scale() {
        return Math.min(1, Math.min(512f / rawWidth, 384f / rawHeight));
    }

    public int width() {
        // Rounds up so a scaled edge is not cut short, e.g. 1024 × 0.5 = 512, with 1 as the floor.
        return Math.max(1, (int) Math.ceil(rawWidth * scale()));
    }

    public int height() {
        return Math.max(1, (int) Math.ceil(rawHeight * scale()));
    }

    public static List<JsonObject> messages(long session, long revision,
            String title, JsonArray rect, JsonArray[] next, JsonArray[] previous, JsonElement carried, boolean full) {
        // Shorthand for a plain-string title without the atomic form.
        return messages(session, revision, new JsonPrimitive(title), rect, next, previous, carried, full, false);
    }

    public static List<JsonObject> messages(long session, long revision,
            JsonElement title, JsonArray rect, JsonArray[] next, JsonArray[] previous, JsonElement carried, boolean full, boolean atomic) {
        // Copy ranges are always off on this path.
        return messages(session, revision, title, rect, next, previous, carried, full, atomic, false);
    }

    /**
     * Builds one atomic {@code ui_update} or the equivalent begin/patch/commit sequence.
     *
     * With copy ranges enabled, a shared tail of at least three commands may be sent as
     * a copy of the previous scene when that makes the messages shorter. A full rebuild
     * always uses ordinary commands.
     */
    public static List<JsonObject> messages(long session, long revision,
            JsonElement title, JsonArray rect, JsonArray[] next, JsonArray[] previous, JsonElement carried, boolean full, boolean atomic,
            boolean copyRanges) {
        // A shared tail is only worth copying when lengths differ, since with equal lengths equal
        // commands sit at equal indices and the index diff already skips them.
        if (copyRanges && !full && next.length != previous.length) {
            int suffix = 0;
            // Counts trailing commands equal in both scenes, e.g. next A B C D E against previous
            // X C D E gives suffix 3.
            while (suffix < Math.min(next.length, previous.length)
                    && Objects.equals(next[next.length - 1 - suffix], previous[previous.length - 1 - suffix]))
                suffix++;
            if (suffix >= 3) {
                List<JsonObject> ordinary = messagesInternal(session, revision, title, rect,
                        next, previous, carried, full, atomic, 0);
                List<JsonObject> copied = messagesInternal(session, revision, title, rect,
                        next, previous, carried, full, atomic, suffix);
                // Both forms are built and the one with fewer serialized characters wins, with
                // ties going to the ordinary form.
                if (copied.stream().mapToInt(p -> p.toString().length()).sum()
                        < ordinary.stream().mapToInt(p -> p.toString().length()).sum())
                    return copied;
                return ordinary;
            }
        }
        return messagesInternal(session, revision, title, rect, next, previous, carried, full, atomic, 0);
    }

    /**
     * Emits a begin, zero or more patches and a commit, all with the given revision, then folds
     * them into one ui_update when asked and when that fits.
     */
    private static List<JsonObject> messagesInternal(long session, long revision,
            JsonElement title, JsonArray rect, JsonArray[] next, JsonArray[] previous, JsonElement carried, boolean full, boolean atomic, int suffix) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject begin = packet("ui_begin", session, revision);
        begin.addProperty("count", next.length);
        begin.add("title", title);
        begin.addProperty("full", full);
        begin.add("rect", rect.deepCopy());
        result.add(begin);
        JsonObject changes = new JsonObject();
        int size = 0;
        for (int i = 0; i < next.length; i++) {
            // Tail slots covered by the copy range are left out of changes.
            if (suffix > 0 && i >= next.length - suffix)
                continue;
            // A slot is sent when rebuilding fully, when it lies past the end of the previous
            // scene, or when its command differs.
            if (full || i >= previous.length || !Objects.equals(next[i], previous[i])) {
                int length = next[i].toString().length() + 12;
                // A batch is flushed before its estimate would pass 12,000, but never while empty,
                // so a single command larger than that travels alone.
                if (size + length > 12_000 && !changes.isEmpty()) {
                    JsonObject patch = packet("ui_patch", session, revision);
                    patch.add("changes", changes);
                    result.add(patch);
                    changes = new JsonObject();
                    size = 0;
                }
                changes.add(Integer.toString(i), next[i]);
                size += length;
            }
        }
        JsonArray copies = new JsonArray();
        if (suffix > 0) {
            JsonArray range = new JsonArray();
            // The range is [from in previous, to in next, length], matching what accept checks,
            // e.g. previous length 4, next length 5 and suffix 3 give [1, 2, 3].
            range.add(previous.length - suffix);
            range.add(next.length - suffix);
            range.add(suffix);
            copies.add(range);
        }
        // With no changes and no copy, the sequence is only begin and commit.
        if (!changes.isEmpty() || suffix > 0) {
            JsonObject patch = packet("ui_patch", session, revision);
            patch.add("changes", changes);
            if (suffix > 0)
                patch.add("copies", copies);
            result.add(patch);
        }
        JsonObject commit = packet("ui_commit", session, revision);
        commit.add("carried", carried);
        result.add(commit);
        // More than three messages means several patches, which one update cannot hold; with three
        // or fewer, changes still holds every change sent.
        if (!atomic || result.size() > 3)
            return result;

        // With at most one patch, the whole sequence can collapse into a single
        // ui_update as long as it stays within the message size limit.
        JsonObject update = begin.deepCopy();
        update.addProperty("op", "ui_update");
        update.add("changes", changes);
        update.add("carried", carried);
        if (suffix > 0)
            update.add("copies", copies);
        if (update.toString().length() <= 16_128)
            return List.of(update);
        return result;
    }

    /**
     * Same [left, top, width, height] order a ui_begin carries, so the result can be handed back
     * to messages.
     */
    public JsonArray rect() {
        JsonArray array = new JsonArray();
        array.add(left);
        array.add(top);
        array.add(rawWidth);
        array.add(rawHeight);
        return array;
    }

    /**
     * Every packet gets op, session and revision here; callers add the rest.
     */
    private static JsonObject packet(String op, long session, long revision) {
        JsonObject packet = new JsonObject();
        packet.addProperty("op", op);
        packet.addProperty("session", session);
        packet.addProperty("revision", revision);
        return packet;
    }
}
