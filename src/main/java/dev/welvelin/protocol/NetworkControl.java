/*
 * Runs the connection handshake and the recovery messages for one player's session peer. hello
 * builds the server's capability message. receive answers a client network_hello by recording the
 * client's feature flags on the peer and replying with network_ready, which states the formats in
 * use. A decode_error invalidates the relay source and sends network_reset to the client, and a
 * network_reset from the client resets the peer's encoder and calls WigoServer.resnapshot.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.welvelin.GuiRelay;
import dev.welvelin.WigoServer;
import dev.welvelin.config.ServerMenus;
import dev.welvelin.platform.Platform;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkControl {
    private NetworkControl() {}

    public static JsonObject hello() {
        JsonObject message = new JsonObject();
        message.addProperty("op", "network_hello");
        message.addProperty("format", 5);
        message.addProperty("dictionary", WireDictionary.HASH);
        message.addProperty("smooth", true);
        message.addProperty("observers", true);
        message.addProperty("sceneFormat", 2);
        message.addProperty("packetFormat", 1);
        message.addProperty("textFormat", ShortTextDictionary.VERSION);
        message.addProperty("textDictionary", ShortTextDictionary.HASH);
        return message;
    }

    public static boolean compatible(JsonObject message) {
        JsonElement format = message.get("format");
        JsonElement dictionary = message.get("dictionary");
        // Compares the numeric format by its text, so only a value written as 5 matches, and
        // requires the same dictionary hash as this server.
        return format != null && format.isJsonPrimitive() && format.getAsJsonPrimitive().isNumber()
            && format.getAsString().equals("5")
            && dictionary != null && dictionary.isJsonPrimitive()
            && dictionary.getAsJsonPrimitive().isString()
            && WireDictionary.HASH.equals(dictionary.getAsString());
    }

    public static boolean receive(ServerPlayer player, JsonObject message) {
        String op = message.has("op") ? message.get("op").getAsString() : "";
        // Returns false for any other op so the caller can handle it; true means the message was
        // consumed, even when no peer exists.
        if (!op.equals("network_hello") && !op.equals("network_reset") && !op.equals("decode_error")) return false;
        NetworkSessions.Peer peer = NetworkSessions.peer(player);
        if (peer == null) return true;
        if (op.equals("network_hello")) {
            // A hello that arrives after negotiation is ignored.
            if (peer.negotiated) return true;
            ServerMenus.tick(player.level().getServer());
            boolean compatible = compatible(message);
            peer.smoothViewing = message.has("smooth") && message.get("smooth").getAsBoolean();
            peer.observerCounts = message.has("observers") && message.get("observers").getAsBoolean();
            // Compact encoding and translations are both requested only for a compatible client,
            // and the returned options decide the reply's format.
            NetworkSessions.Options negotiated = peer.negotiate(new NetworkSessions.Options(compatible, compatible));
            // Short text, rich scene text and packet templates are each enabled only on top of
            // compact encoding.
            peer.shortText = negotiated.compact() && ShortTextDictionary.supports(message);
            peer.richText = negotiated.compact() && message.has("sceneFormat") && message.get("sceneFormat").getAsInt() == 2;
            peer.packetTemplates = negotiated.compact() && supportsPacketTemplates(message);
            JsonObject ready = new JsonObject();
            ready.addProperty("op", "network_ready");
            ready.addProperty("format", negotiated.compact() ? 5 : 4);
            ready.addProperty("translations", negotiated.translations());
            ready.addProperty("dictionary", WireDictionary.HASH);
            ready.addProperty("smooth", true);
            ready.addProperty("observers", true);
            ready.addProperty("sceneFormat", peer.richText ? 2 : 1);
            ready.addProperty("textFormat", peer.shortText ? ShortTextDictionary.VERSION : 0);
            ready.addProperty("textDictionary", ShortTextDictionary.HASH);
            ready.addProperty("packetFormat", peer.packetTemplates ? 1 : 0);
            ready.addProperty("serverTime", System.currentTimeMillis());
            Platform.get().send(player, Wire.State.legacy(ready.toString()));
        } else if (op.equals("decode_error")) {
            GuiRelay.invalidateSource(player);
            Platform.get().send(player, Wire.State.legacy("{\"op\":\"network_reset\"}"));
        } else {
            peer.resetEncoder();
            WigoServer.resnapshot(player);
        }
        return true;
    }

    public static boolean supportsPacketTemplates(JsonObject message) {
        // Like compatible, this matches only a number written as 1.
        JsonElement value = message.get("packetFormat");
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
            && value.getAsString().equals("1");
    }
}
