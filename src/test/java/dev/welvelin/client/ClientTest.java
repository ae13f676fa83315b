package dev.welvelin.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;

import dev.welvelin.ServerTest;
import dev.welvelin.protocol.Wire;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Client;
import standin.Game;

/** The game of ServerTest joined by the local client "Me", which runs WigoClient as the Fabric loader starts it. */
public abstract class ClientTest extends ServerTest {
    protected Client me;

    @BeforeEach protected void join() {
        Settings.read(new JsonObject()); // mods start once a process: each test begins with a fresh game's settings
        me = Client.start(game, "Me");
        // Two rounds let the client negotiate and receive the server's rules before the test
        // begins.
        run(2);
    }

    @AfterEach protected void leave() {
        me.leave();
    }

    /** Client frames and server ticks in turn, ending with a frame. */
    protected void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            me.frame();
            game.tick(1);
        }
        // Ending with a frame lets the client handle what the last tick sent.
        me.frame();
    }

    /** The WIGO messages my client sent to the server, oldest first. */
    List<JsonObject> sent() {
        // Packets other than WIGO Activity or Gui payloads are dropped.
        return me.serverPlayer.connection.getConnection().received.stream()
                .map(packet -> packet instanceof ServerboundCustomPayloadPacket custom ? custom.payload() : null)
                .map(payload -> payload instanceof Wire.Activity activity ? activity.json()
                        : payload instanceof Wire.Gui gui ? gui.json() : null)
                .filter(Objects::nonNull).map(ServerTest::json).toList();
    }

    /** The last WIGO message of the given op my client sent. */
    JsonObject lastSent(String op) {
        return sent().reversed().stream().filter(message -> message.has("op") && message.get("op").getAsString().equals(op))
                .findFirst().orElseThrow();
    }

    /** F8, then a frame: the home screen opens (or, on a WIGO screen, closes). */
    protected Screen f8() {
        me.press(297);
        run(1);
        return me.minecraft.gui.screen();
    }

    /** The last frame's render passes into the target of that label. */
    static List<RenderPass> passes(String target) {
        return RenderSystem.getDevice().createCommandEncoder().passes.stream().filter(pass -> pass.target.texture().label().startsWith(target)).toList();
    }

    /** Leaves, and joins a new game whose server has no WIGO. */
    void rejoinServerWithoutWigo() {
        me.leave();
        game.stop();
        // A separate "plain" folder keeps this game's config apart, and false starts it without
        // WIGO.
        game = Game.start(dir.resolve("plain"), false);
        me = Client.start(game, "Me");
    }

    /** The last activity my client reported. */
    JsonObject activity() {
        // Activities are the only messages this client sends with a "kind".
        return sent().reversed().stream().filter(message -> message.has("kind")).findFirst().orElseThrow();
    }
}
