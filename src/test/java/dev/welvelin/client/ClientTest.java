package dev.welvelin.client;

import com.google.gson.JsonObject;

import dev.welvelin.ServerTest;
import dev.welvelin.protocol.Wire;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Client;

/** The game of ServerTest joined by the local client "Me", which runs WigoClient as the Fabric loader starts it. */
public abstract class ClientTest extends ServerTest {
    protected Client me;

    @BeforeEach protected void join() {
        Settings.read(new JsonObject()); // mods start once a process: each test begins with a fresh game's settings
        me = Client.start(game, "Me");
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
        me.frame();
    }

    /** The WIGO messages my client sent to the server, oldest first. */
    List<JsonObject> sent() {
        return me.serverPlayer.connection.getConnection().received.stream()
                .map(packet -> packet instanceof ServerboundCustomPayloadPacket custom ? custom.payload() : null)
                .map(payload -> payload instanceof Wire.Activity activity ? activity.json()
                        : payload instanceof Wire.Gui gui ? gui.json() : null)
                .filter(Objects::nonNull).map(ServerTest::json).toList();
    }

    /** The last activity my client reported. */
    JsonObject activity() {
        return sent().reversed().stream().filter(message -> message.has("kind")).findFirst().orElseThrow();
    }
}
