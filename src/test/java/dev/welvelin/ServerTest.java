package dev.welvelin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.protocol.NetworkControl;
import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.ShortTextDictionary;
import dev.welvelin.protocol.Wire;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Starts the stand-in game on Fabric with WIGO for each test, in a fresh game folder. */
public abstract class ServerTest {
    @TempDir protected Path dir;
    protected Game game;

    @BeforeEach void start() {
        game = Game.start(dir);
        // One tick lets the server finish starting before each test runs.
        game.tick(1);
    }

    @AfterEach void stop() {
        game.stop();
    }

    /** The server's config file. */
    protected Path toml() { return dir.resolve("config/wigo-server.toml"); }

    /** Edits the server's config; the server reads it again within the 100 ticks that follow. */
    protected void serverConfig(String from, String to) throws IOException {
        Files.writeString(toml(), Files.readString(toml()).replace(from, to));
        // The server reads the config again only within the following 100 ticks.
        game.tick(100);
    }

    /** A player with WIGO but not this process's client, 3 blocks away, who reports that it receives menus. */
    protected ServerPlayer nearby(String name) {
        var player = game.join(name, true);
        player.setPos(0, 0, 3);
        report(player, activity("none", 1, 0));
        return player;
    }

    /** The activity a client with WIGO reports for its open screen. */
    public static JsonObject activity(String kind, long session, int window) {
        JsonObject message = new JsonObject();
        // The version matches the state protocol v4 that the server logs at startup.
        message.addProperty("version", 4);
        message.addProperty("kind", kind);
        message.addProperty("session", session);
        message.addProperty("window", window);
        message.addProperty("x", 40.5f);
        message.addProperty("y", 20f);
        message.addProperty("hover", 3);
        message.addProperty("share", true);
        message.addProperty("receive", true);
        return message;
    }

    public static void report(ServerPlayer player, JsonObject activity) {
        Game.send(player, new Wire.Activity(activity.toString()));
    }

    public static void gui(ServerPlayer player, String json) {
        Game.send(player, new Wire.Gui(json));
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Sends the client's hello and takes the server's network_ready on the client's end, as WigoClient does. */
    public static JsonObject negotiate(ServerPlayer player) {
        // Nothing has been negotiated yet, so the hello goes out in the legacy form, and the
        // server's reply is the last state received.
        Game.send(player, Wire.Gui.legacy(NetworkControl.hello().toString()));
        JsonObject ready = states(player).getLast();
        var peer = NetworkSessions.peer(Game.client(player));
        // Short text and packet templates are used only when the ready message is compatible,
        // mirroring the client.
        boolean compact = NetworkControl.compatible(ready);
        peer.shortText = compact && ShortTextDictionary.supports(ready);
        peer.packetTemplates = compact && NetworkControl.supportsPacketTemplates(ready);
        peer.negotiate(new NetworkSessions.Options(compact, compact && ready.get("translations").getAsBoolean()));
        return ready;
    }

    /** The WIGO states the player's client received, in order, batches unpacked. */
    public static List<JsonObject> states(ServerPlayer player) {
        // Batch states are unpacked into their parts, so callers see each state in order.
        return Game.received(player).stream().filter(Wire.State.class::isInstance)
                .map(payload -> json(((Wire.State) payload).json()))
                .flatMap(state -> state.get("op").getAsString().equals("batch")
                        ? state.getAsJsonArray("states").asList().stream().map(part -> part.getAsJsonObject())
                        : Stream.of(state))
                .toList();
    }

    public static List<String> ops(ServerPlayer player) {
        return states(player).stream().map(state -> state.get("op").getAsString()).toList();
    }

    /** The last state of the given op the player received. */
    public static JsonObject last(ServerPlayer player, String op) {
        // This throws when the player never received that op.
        return states(player).reversed().stream().filter(state -> state.get("op").getAsString().equals(op))
                .findFirst().orElseThrow();
    }

    /** The ops the observer received about the actor's menu. */
    public static List<String> observed(ServerPlayer observer, ServerPlayer actor) {
        // Only states naming this actor are kept, and states without an actor are skipped.
        return states(observer).stream().filter(state -> state.has("actor")
                && state.get("actor").getAsString().equals(actor.getUUID().toString()))
                .map(state -> state.get("op").getAsString()).toList();
    }
}
