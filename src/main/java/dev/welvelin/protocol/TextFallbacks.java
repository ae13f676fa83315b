/*
 * Relays a translation reference from a viewer (the observer) who lacks its stable key to the
 * player who showed it (the actor), and carries the actor's plain-text answer back. A text_request
 * creates a numbered Pending entry that lives 10 seconds and forwards the reference with that
 * number to the actor. A matching text_reply removes the entry and sends the value to the
 * observer. disconnect() drops every entry that involves a player, and clear() drops all entries.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.welvelin.WigoServer;
import dev.welvelin.platform.Platform;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Ephemeral bounded relay for source text whose stable key is absent to a viewer. */
public final class TextFallbacks {
    private record Pending(UUID actor, UUID observer, JsonElement reference, long expires) { }
    private static final Map<Long, Pending> pending = new HashMap<>();
    private static long next;

    private TextFallbacks() { }

    /**
     * Returns false only for packets that are neither text_request nor text_reply. Each text
     * packet returns true, even when it is ignored.
     */
    public static boolean receive(ServerPlayer player, JsonObject packet) {
        String op = packet.has("op") ? packet.get("op").getAsString() : "";
        if (!op.equals("text_request") && !op.equals("text_reply")) return false;
        long now = System.currentTimeMillis();
        // Expired entries are purged only here, when a text packet arrives.
        pending.values().removeIf(entry -> entry.expires < now);
        if (op.equals("text_request")) {
            JsonElement reference = packet.get("reference");
            // Throws for anything that is neither a valid reference nor a string of at most 2048
            // characters. A plain string passes this check but then fails isReference and is
            // dropped.
            ProtocolText.validate(reference, 2048);
            if (!ProtocolText.isReference(reference)) return true;
            ServerPlayer actor = player.level().getServer().getPlayerList()
                    .getPlayer(UUID.fromString(packet.get("actor").getAsString()));
            if (actor == null || actor.connection == null || !WigoServer.mayObserve(actor, player)
                    || !WigoServer.hasCaption(actor, reference)) return true;
            // Requests are dropped silently once 512 are pending overall or 32 are pending for
            // this observer.
            if (pending.size() >= 512
                    || pending.values().stream().filter(entry -> entry.observer.equals(player.getUUID())).count() >= 32) {
                return true;
            }
            // Request ids start at 1 and increase by one for each accepted request.
            long id = ++next;
            pending.put(id, new Pending(actor.getUUID(), player.getUUID(), reference.deepCopy(), now + 10_000));
            JsonObject request = new JsonObject();
            request.addProperty("op", "text_request");
            request.addProperty("request", id);
            request.add("reference", reference);
            Platform.get().send(actor, Wire.State.legacy(request.toString()));
        } else {
            long id = packet.get("request").getAsLong();
            Pending request = pending.get(id);
            // Replies are ignored unless they come from the actor the request was sent to; the
            // entry then stays until it expires.
            if (request == null || !request.actor.equals(player.getUUID())) return true;
            JsonElement value = packet.get("value");
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                    || value.getAsString().length() > 2048) return true;
            ServerPlayer observer = player.level().getServer().getPlayerList().getPlayer(request.observer);
            // Observation rights and the caption are checked again at reply time. The entry is
            // removed whether or not the reply is forwarded.
            if (observer == null || observer.connection == null || !WigoServer.mayObserve(player, observer)
                    || !WigoServer.hasCaption(player, request.reference)) {
                pending.remove(id);
                return true;
            }
            pending.remove(id);
            JsonObject reply = new JsonObject();
            reply.addProperty("op", "text_reply");
            reply.addProperty("actor", player.getUUID().toString());
            reply.add("reference", request.reference);
            reply.add("value", value);
            Platform.get().send(observer, Wire.State.legacy(reply.toString()));
        }
        return true;
    }

    /**
     * Removes entries where the player is either the actor or the observer.
     */
    public static void disconnect(UUID player) {
        pending.values().removeIf(value -> value.actor.equals(player) || value.observer.equals(player));
    }

    public static void clear() { pending.clear(); }
}
