/*
 * Combines outgoing protocol messages into batch messages while a thread-local scope is open, and
 * validates and unpacks such batches when they arrive. On the server, send queues state JSON per
 * player inside a ServerScope, and the outermost scope's close packs each player's queue with
 * states. On the client, a ClientScope buffers at most one activity and four GUI messages and
 * flushes them through uploads. A nested scope hands its buffered messages to the enclosing scope
 * on close, so only the outermost scope sends. With no scope open, or with batching off, each
 * message goes straight to the platform.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.platform.Platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkBatch {
    /**
     * Most states one server batch may carry, enforced both when packing and when expanding.
     */
    public static final int MAX_PARTS = 32;

    /**
     * Innermost open scope for each thread; each scope records the one it replaced.
     */
    private static final ThreadLocal<ServerScope> SERVER = new ThreadLocal<>();
    private static final ThreadLocal<ClientScope> CLIENT = new ThreadLocal<>();

    private NetworkBatch() {}

    public static ServerScope server() { return new ServerScope(); }
    public static ClientScope client(boolean enabled) { return new ClientScope(enabled); }

    public static void send(ServerPlayer player, Wire.State state) {
        ServerScope scope = SERVER.get();
        NetworkSessions.Peer peer = NetworkSessions.peer(player);
        // Sends directly unless the peer negotiated compact options and packet templates, so a
        // peer without them never receives a batch.
        if (scope == null || peer == null || !peer.options.compact() || !peer.packetTemplates) {
            Platform.get().send(player, state);
            return;
        }
        scope.queued.computeIfAbsent(player, ignored -> new ArrayList<>()).add(state.json());
    }

    public static void send(Wire.Activity activity) {
        ClientScope scope = CLIENT.get();
        if (scope == null || !scope.enabled) {
            Platform.get().send(activity);
            return;
        }
        // A client batch holds only one activity, so a second activity flushes the buffered one
        // first to keep them in order.
        if (scope.activity != null) scope.flush();
        scope.activity = activity.json();
    }

    public static void send(Wire.Gui gui) {
        ClientScope scope = CLIENT.get();
        if (scope == null || !scope.enabled) {
            Platform.get().send(gui);
            return;
        }
        JsonObject message = JsonParser.parseString(gui.json()).getAsJsonObject();
        String op = message.has("op") ? message.get("op").getAsString() : "";
        // Any other op is sent at once, after a flush, so it never gets ahead of messages buffered
        // before it.
        if (!Set.of("ui_begin", "ui_patch", "ui_commit", "ui_update", "drag").contains(op)) {
            scope.flush();
            Platform.get().send(gui);
            return;
        }
        // A client batch holds at most four GUI messages, the same limit expandGui enforces.
        if (scope.gui.size() == 4) scope.flush();
        scope.gui.add(gui.json());
    }

    public static List<String> states(List<String> states) {
        List<String> result = new ArrayList<>();
        List<String> group = new ArrayList<>();
        int size = 0;
        for (String state : states) {
            // Each state costs its length plus one for a comma, with 64 characters reserved for
            // the batch wrapper. A group is closed before a state that would push it past
            // Wire.MAX_TEXT, or before a 33rd state.
            if (!group.isEmpty() && (size + state.length() + 64 > Wire.MAX_TEXT || group.size() == MAX_PARTS)) {
                stateGroup(result, group);
                group.clear();
                size = 0;
            }
            group.add(state);
            size += state.length() + 1;
        }
        if (!group.isEmpty()) stateGroup(result, group);
        return result;
    }

    private static void stateGroup(List<String> output, List<String> group) {
        // A lone state is passed on unwrapped, so a state too large to share a batch still goes
        // out on its own.
        if (group.size() == 1) {
            output.add(group.getFirst());
            return;
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("op", "batch");
        JsonArray states = new JsonArray();
        group.forEach(state -> states.add(JsonParser.parseString(state)));
        batch.add("states", states);
        String result = batch.toString();
        // Guards the size estimate above, which assumes the wrapper fits in the reserved 64
        // characters.
        if (result.length() > Wire.MAX_TEXT) throw new IllegalArgumentException("WIGO state batch budget");
        output.add(result);
    }

    public static List<String> expandStates(JsonObject message) {
        // Requires exactly two members, one of them states, and rejects any part that is itself a
        // batch.
        if (message.size() != 2 || !message.has("states")) throw new IllegalArgumentException("WIGO batch shape");
        List<String> states = parts(message.getAsJsonArray("states"), MAX_PARTS);
        for (String state : states)
            if (JsonParser.parseString(state).getAsJsonObject().get("op").getAsString().equals("batch"))
                throw new IllegalArgumentException("Nested WIGO batch");
        return states;
    }

    public static List<String> expandGui(JsonObject message) {
        // A client batch must have exactly three members, including activity and gui; only the GUI
        // parts are returned.
        if (message.size() != 3 || !message.has("activity") || !message.has("gui"))
            throw new IllegalArgumentException("WIGO client batch shape");
        List<String> gui = parts(message.getAsJsonArray("gui"), 4);
        for (String part : gui) {
            JsonObject value = JsonParser.parseString(part).getAsJsonObject();
            if (!Set.of("ui_begin", "ui_patch", "ui_commit", "ui_update", "drag")
                    .contains(value.get("op").getAsString()))
                throw new IllegalArgumentException("WIGO client batch operation");
        }
        JsonElement activity = message.get("activity");
        // The activity must be JsonNull, or an object of at most 1024 serialized characters.
        if (!activity.isJsonNull() && (!activity.isJsonObject() || activity.toString().length() > 1_024))
            throw new IllegalArgumentException("WIGO batched activity");
        return gui;
    }

    private static List<String> parts(JsonArray array, int maximum) {
        // Rejects an empty array and one longer than maximum; each part must be an object no
        // longer than Wire.MAX_TEXT once serialized.
        if (array.size() > maximum || array.isEmpty()) throw new IllegalArgumentException("WIGO batch count");
        List<String> result = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject() || element.toString().length() > Wire.MAX_TEXT)
                throw new IllegalArgumentException("WIGO batch part");
            result.add(element.toString());
        }
        return result;
    }

    public static List<CustomPacketPayload> uploads(String activity, List<String> gui) {
        List<CustomPacketPayload> result = new ArrayList<>();
        List<String> group = new ArrayList<>();
        String pendingActivity = activity;
        // The running size starts with 64 characters for the wrapper plus the activity, and the
        // activity rides only in the first packet.
        int size = pendingActivity == null ? 64 : pendingActivity.length() + 64;
        for (String message : gui) {
            // Example: an activity plus six small GUI messages produce one batch with the activity
            // and four messages, then a batch with a null activity and the last two.
            if (!group.isEmpty() && (size + message.length() + 1 > Wire.MAX_TEXT || group.size() == 4)) {
                uploadGroup(result, pendingActivity, group);
                pendingActivity = null;
                group.clear();
                size = 64;
            }
            // If even the first message cannot share a packet with the pending activity, the
            // activity is sent on its own first.
            if (group.isEmpty() && size + message.length() + 1 > Wire.MAX_TEXT && pendingActivity != null) {
                result.add(new Wire.Activity(pendingActivity));
                pendingActivity = null;
                size = 64;
            }
            group.add(message);
            size += message.length() + 1;
        }
        // Flushes the last group; with no GUI messages this sends only the activity, or nothing
        // when the activity is null.
        uploadGroup(result, pendingActivity, group);
        return result;
    }

    private static void uploadGroup(List<CustomPacketPayload> result, String activity, List<String> group) {
        if (group.isEmpty()) {
            if (activity != null) result.add(new Wire.Activity(activity));
            return;
        }
        // A single message with no activity is sent as a plain Gui payload rather than a batch.
        if (activity == null && group.size() == 1) {
            result.add(new Wire.Gui(group.getFirst()));
            return;
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("op", "batch");
        batch.add("activity", activity == null ? JsonNull.INSTANCE : JsonParser.parseString(activity));
        JsonArray gui = new JsonArray();
        group.forEach(message -> gui.add(JsonParser.parseString(message)));
        batch.add("gui", gui);
        String message = batch.toString();
        if (message.length() > Wire.MAX_TEXT) throw new IllegalArgumentException("WIGO client batch budget");
        result.add(new Wire.Gui(message));
    }

    public static final class ServerScope implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this captures the enclosing scope
         * before this scope replaces it.
         */
        private final ServerScope previous = SERVER.get();
        private final Map<ServerPlayer, List<String>> queued = new LinkedHashMap<>();
        private ServerScope() { SERVER.set(this); }
        /**
         * Restores the enclosing scope first. A nested scope then appends its queues to that
         * scope, while the outermost scope sends each player's states in the order the players
         * were first queued.
         */
        @Override public void close() {
            if (previous == null) SERVER.remove();
            else SERVER.set(previous);
            if (previous != null) {
                queued.forEach((player, states) -> previous.queued.computeIfAbsent(player, ignored -> new ArrayList<>()).addAll(states));
                return;
            }
            queued.forEach((player, states) -> {
                for (String state : states(states)) Platform.get().send(player, new Wire.State(state));
            });
        }
    }

    public static final class ClientScope implements AutoCloseable {
        private final ClientScope previous = CLIENT.get();
        private final boolean enabled;
        private String activity;
        private final List<String> gui = new ArrayList<>();
        private ClientScope(boolean enabled) {
            this.enabled = enabled;
            CLIENT.set(this);
        }
        /**
         * Sends the buffered messages, activity first, then empties the buffer; uploads yields
         * only Activity or Gui payloads.
         */
        private void flush() {
            for (CustomPacketPayload payload : uploads(activity, gui)) {
                if (payload instanceof Wire.Activity value) Platform.get().send(value);
                else Platform.get().send((Wire.Gui) payload);
            }
            gui.clear();
            activity = null;
        }
        @Override public void close() {
            // The outermost scope removes itself before flushing. A nested scope restores its
            // parent and resends its buffer through send, which buffers into the parent or sends
            // directly if the parent is disabled.
            if (previous == null) {
                CLIENT.remove();
                flush();
                return;
            }
            CLIENT.set(previous);
            if (activity != null) NetworkBatch.send(new Wire.Activity(activity));
            for (String message : gui) NetworkBatch.send(new Wire.Gui(message));
        }
    }
}
