package dev.welvelin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.welvelin.protocol.Wire;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Starts the stand-in game on Fabric with WIGO for each test, in a fresh game folder. */
abstract class ServerTest {
    @TempDir Path dir;
    Game game;

    @BeforeEach void start() {
        game = Game.start(dir);
        game.tick(1);
    }

    @AfterEach void stop() {
        game.stop();
    }

    /** The activity a client with WIGO reports for its open screen. */
    static JsonObject activity(String kind, long session, int window) {
        JsonObject message = new JsonObject();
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

    static void report(ServerPlayer player, JsonObject activity) {
        Game.send(player, new Wire.Activity(activity.toString()));
    }

    /** The WIGO states the player's client received, in order. */
    static List<JsonObject> states(ServerPlayer player) {
        return Game.received(player).stream().filter(Wire.State.class::isInstance)
                .map(payload -> JsonParser.parseString(((Wire.State) payload).json()).getAsJsonObject()).toList();
    }

    static List<String> ops(ServerPlayer player) {
        return states(player).stream().map(state -> state.get("op").getAsString()).toList();
    }
}
