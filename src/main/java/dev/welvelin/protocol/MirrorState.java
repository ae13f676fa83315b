/*
 * Keeps a local mirror of one remote menu, fed one JSON message at a time through accept. An open
 * message validates the menu shape and resets every field. After that, side, distance and cursor
 * messages for the same session adjust presentation, while update, patch and commit must arrive in
 * revision order to change slot contents. Patches collect into a staged copy of the slots that
 * commit swaps in, so readers of slot and carried see either the old contents or the new, never a
 * mix. Each branch validates all its input before assigning anything, so a rejected message leaves
 * the prior state as it was.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import dev.welvelin.config.CursorStyle;
import dev.welvelin.config.SharingDistance;
import dev.welvelin.config.SharingRules;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class MirrorState {
    /**
     * Matches the largest accepted chest: 6 rows give 6 * 9 + 36 = 90 slots, the most any open
     * message can declare.
     */
    public static final int MAX_SLOTS = 90;
    public static final int MAX_TITLE_CHARS = 256;
    /**
     * Upper bound on the serialized text of one item description, checked by validateStack for
     * slots and the carried item.
     */
    public static final int MAX_STACK_CHARS = 2_048;

    /**
     * Set only by open; a later message carrying any other session value is ignored.
     */
    public long session;
    /**
     * Last applied revision; update and commit each require exactly revision + 1 and then store
     * it.
     */
    public long revision;
    public String kind;
    public int rows;
    public int slotCount;
    public String title;
    public String inventoryCaption;
    public String craftingCaption;
    public String name;
    public String panel = "";
    public float yaw;
    /**
     * Both coordinates start at -16, the lower bound that cursor messages are clamped to.
     */
    public float mouseX = -16;
    public float mouseY = -16;
    /**
     * Used as the panel size only when kind is gui; the other kinds get fixed sizes in width and
     * height.
     */
    public int guiWidth = 176;
    public int guiHeight = 166;
    public SharingRules.Side side = SharingRules.Side.BOTH;
    public int distance = SharingDistance.DEFAULT;
    /** Hovered slot index, or -1 when none. */
    public int hovered = -1;
    public CursorStyle cursorStyle = CursorStyle.ARROW;
    /**
     * One entry per slot, JsonNull when empty; null until the first open, and while null every
     * non-open message is ignored.
     */
    private JsonElement[] slots;
    /**
     * Copy of slots that collects patch contents until commit; null when no patch is in progress.
     */
    private JsonElement[] pending;
    /**
     * Revision the current pending copy was started for, or -1 when there is none.
     */
    private long pendingRevision = -1;
    private JsonElement carried = JsonNull.INSTANCE;
    /**
     * False after open, and true once an update or commit has filled the slots.
     */
    public boolean ready;

    /**
     * Returns true only when an update or commit has replaced the slot contents or the carried
     * item. Every other handled or ignored message returns false, and malformed input raises
     * IllegalArgumentException.
     */
    public boolean accept(JsonObject message) {
        String op = message.get("op").getAsString();
        if (op.equals("open")) {
            String nextKind = message.get("kind").getAsString();
            int nextRows = message.get("rows").getAsInt();
            int nextSlots = message.get("size").getAsInt();
            // Example: a 3-row chest must declare size 3 * 9 + 36 = 63. Any other count for that
            // row number fails the shape check.
            boolean knownChest = nextKind.equals("chest") && nextRows >= 1 && nextRows <= 6 && nextSlots == nextRows * 9 + 36;
            boolean knownInventory = nextKind.equals("inventory") && nextRows == 0 && nextSlots == 46;
            // Kinds gui and unsupported have no slot model, so both rows and size must be 0.
            boolean modelUnavailable = Set.of("gui", "unsupported").contains(nextKind) && nextRows == 0 && nextSlots == 0;
            if (!knownChest && !knownInventory && !modelUnavailable) throw new IllegalArgumentException("Unsupported menu shape");

            long nextSession = message.get("session").getAsLong();
            if (nextSession < 0) throw new IllegalArgumentException("Invalid session");
            String nextName = message.get("name").getAsString();
            if (nextName.length() > 64) throw new IllegalArgumentException("Name too long");
            String nextPanel = message.has("panel") ? message.get("panel").getAsString() : "";
            if (nextPanel.length() > MAX_TITLE_CHARS) throw new IllegalArgumentException("Panel name too long");
            // A null fallback means an open without a title clears the previous title.
            String nextTitle = title(message, null);
            String nextInventoryCaption = null;
            String nextCraftingCaption = null;
            // Labels may hold only the keys inventory and crafting. Each value is passed to
            // ProtocolText.validate with the title limit before it is read as a string.
            if (message.has("labels")) {
                JsonObject labels = message.getAsJsonObject("labels");
                if (labels.size() > 2) throw new IllegalArgumentException("Menu labels");
                for (Map.Entry<String, JsonElement> label : labels.entrySet()) {
                    if (!Set.of("inventory", "crafting").contains(label.getKey())) throw new IllegalArgumentException("Menu label");
                    ProtocolText.validate(label.getValue(), MAX_TITLE_CHARS);
                }
                if (labels.has("inventory")) nextInventoryCaption = labels.get("inventory").getAsString();
                if (labels.has("crafting")) nextCraftingCaption = labels.get("crafting").getAsString();
            }
            float nextYaw = finite(message.get("yaw").getAsFloat());
            SharingRules.Side nextSide = message.has("side")
                    ? SharingRules.Side.valueOf(message.get("side").getAsString()) : SharingRules.Side.BOTH;
            int nextDistance = message.has("distance") ? SharingDistance.validate(message.get("distance").getAsInt()) : SharingDistance.DEFAULT;
            int nextWidth = message.has("width") ? message.get("width").getAsInt() : 176;
            int nextHeight = message.has("height") ? message.get("height").getAsInt() : 166;
            // Accepted panel sizes run from 1x1 to 512x384; a value outside that range rejects the
            // whole open.
            if (nextWidth < 1 || nextWidth > 512 || nextHeight < 1 || nextHeight > 384) throw new IllegalArgumentException("Panel size");
            // The revision starts at the given value, or 0, so the first update or commit must
            // carry that value plus one.
            long nextRevision = message.has("revision") ? message.get("revision").getAsLong() : 0;
            if (nextRevision < 0) throw new IllegalArgumentException("Invalid revision");

            kind = nextKind;
            rows = nextRows;
            slotCount = nextSlots;
            inventoryCaption = nextInventoryCaption;
            craftingCaption = nextCraftingCaption;
            guiWidth = nextWidth;
            guiHeight = nextHeight;
            name = nextName;
            yaw = nextYaw;
            session = nextSession;
            side = nextSide;
            distance = nextDistance;
            panel = nextPanel;
            title = nextTitle;
            revision = nextRevision;
            // Resetting slots, pending, carried and cursor state here discards everything left
            // from the previous session.
            pendingRevision = -1;
            slots = new JsonElement[nextSlots];
            Arrays.fill(slots, JsonNull.INSTANCE);
            pending = null;
            carried = JsonNull.INSTANCE;
            ready = false;
            mouseX = mouseY = -16;
            hovered = -1;
            cursorStyle = CursorStyle.ARROW;
            return false;
        }

        // A non-open message that arrives before any open, or for another session, is dropped
        // without error.
        if (slots == null || message.get("session").getAsLong() != session) return false;
        if (op.equals("side")) {
            side = SharingRules.Side.valueOf(message.get("side").getAsString());
            return false;
        }
        if (op.equals("distance")) {
            distance = SharingDistance.validate(message.get("distance").getAsInt());
            return false;
        }
        if (op.equals("cursor")) {
            float nextMouseX = finite(message.get("x").getAsFloat());
            float nextMouseY = finite(message.get("y").getAsFloat());
            int nextHover = message.get("hover").getAsInt();
            CursorStyle nextCursor = message.has("cursorStyle")
                    ? CursorStyle.fromId(message.get("cursorStyle").getAsInt())
                    : cursorStyle;
            // The clamp keeps the pointer within 16 units of the panel, so on a 176-wide panel x
            // ends up in -16..192.
            mouseX = Math.clamp(nextMouseX, -16.0F, width() + 16);
            mouseY = Math.clamp(nextMouseY, -16.0F, height() + 16);
            // A hover index out of range, including any index on a zero-slot panel, becomes -1.
            hovered = nextHover >= 0 && nextHover < slotCount ? nextHover : -1;
            cursorStyle = nextCursor;
            return false;
        }

        long nextRevision = message.get("revision").getAsLong();
        // Stale, repeated or skipped revisions are ignored here; the side, distance and cursor ops
        // above bypass this check.
        if (nextRevision != revision + 1) return false;

        if (op.equals("update")) {
            JsonObject nextSlots = message.getAsJsonObject("slots");
            // Every entry is checked before anything is staged, so one invalid slot leaves slots
            // untouched.
            if (nextSlots.size() > slotCount) throw new IllegalArgumentException("Too many slots");
            for (Map.Entry<String, JsonElement> entry : nextSlots.entrySet()) {
                int slot = Integer.parseInt(entry.getKey());
                if (slot < 0 || slot >= slotCount) throw new IllegalArgumentException("Invalid slot");
                validateStack(entry.getValue());
            }
            JsonElement nextCarried = message.has("carried") ? message.get("carried") : carried;
            validateStack(nextCarried);
            String nextTitle = title(message, title);
            // The new values are written into a clone, and slots is reassigned only after every
            // entry has been copied in.
            JsonElement[] staged = slots.clone();
            for (Map.Entry<String, JsonElement> entry : nextSlots.entrySet()) staged[Integer.parseInt(entry.getKey())] = entry.getValue().deepCopy();
            slots = staged;
            carried = nextCarried.deepCopy();
            title = nextTitle;
            pending = null;
            pendingRevision = -1;
            revision = nextRevision;
            ready = true;
            return true;
        }
        if (op.equals("patch")) {
            JsonObject nextSlots = message.getAsJsonObject("slots");
            if (nextSlots.size() > slotCount) throw new IllegalArgumentException("Too many slots");
            for (Map.Entry<String, JsonElement> entry : nextSlots.entrySet()) {
                int slot = Integer.parseInt(entry.getKey());
                if (slot < 0 || slot >= slotCount) throw new IllegalArgumentException("Invalid slot");
                validateStack(entry.getValue());
            }
            // The first patch of a revision snapshots the current slots, and later patches for the
            // same revision add to that snapshot.
            if (pending == null) {
                pending = slots.clone();
                pendingRevision = nextRevision;
            }
            // Patches do not advance the revision, so several can share revision + 1; a patch for
            // a different pending revision is dropped.
            if (pendingRevision != nextRevision) return false;
            for (Map.Entry<String, JsonElement> entry : nextSlots.entrySet()) pending[Integer.parseInt(entry.getKey())] = entry.getValue().deepCopy();
            return false;
        }
        if (op.equals("commit")) {
            JsonElement nextCarried = message.has("carried") ? message.get("carried") : carried;
            validateStack(nextCarried);
            String nextTitle = title(message, title);
            // A commit with no preceding patch still advances the revision and can change the
            // carried item and the title.
            if (pending != null) slots = pending;
            carried = nextCarried.deepCopy();
            pending = null;
            pendingRevision = -1;
            title = nextTitle;
            revision = nextRevision;
            ready = true;
            return true;
        }
        throw new IllegalArgumentException("Unknown operation");
    }

    private static void validateStack(JsonElement stack) {
        // Accepts JsonNull, or a JSON object whose serialized text is at most MAX_STACK_CHARS
        // long; any other element type fails.
        if (!stack.isJsonNull() && (!stack.isJsonObject() || stack.toString().length() > MAX_STACK_CHARS))
            throw new IllegalArgumentException("Invalid item description");
    }

    /**
     * Returns the fallback when title is absent; otherwise it rejects non-strings and texts over
     * MAX_TITLE_CHARS.
     */
    private static String title(JsonObject message, String fallback) {
        if (!message.has("title")) return fallback;
        JsonElement value = message.get("title");
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                || value.getAsString().length() > MAX_TITLE_CHARS)
            throw new IllegalArgumentException("Invalid menu title");
        return value.getAsString();
    }

    /**
     * Rejects NaN and the infinities, which would otherwise be stored in yaw or passed into the
     * cursor clamp.
     */
    private static float finite(float value) {
        if (!Float.isFinite(value)) throw new IllegalArgumentException("Invalid coordinate");
        return value;
    }

    /**
     * Requires a prior open, because kind is null before one.
     */
    public int width() {
        return kind.equals("gui") ? guiWidth : 176;
    }

    /**
     * Chest height grows by 18 per row from a base of 114, so 6 rows give 222. Unsupported panels
     * are 64 high, and inventory uses 166.
     */
    public int height() {
        return kind.equals("chest") ? 114 + rows * 18
            : kind.equals("unsupported") ? 64
            : kind.equals("gui") ? guiHeight
            : 166;
    }

    /**
     * The index must be below slotCount; an empty slot returns JsonNull rather than null.
     */
    public JsonElement slot(int index) {
        return slots[index];
    }

    public JsonElement carried() {
        return carried;
    }
}
