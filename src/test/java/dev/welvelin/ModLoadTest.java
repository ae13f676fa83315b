/*
 * Checks the Fabric build loads. The three payload types must be registered with their codecs, and
 * both client-to-server types must have server receivers. A joining player's connections must
 * carry the mixin accessors, and the game log must hold the protocol's ready line.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.mixin.ServerConnectionAccessor;
import dev.welvelin.protocol.Wire;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.Payloads;

class ModLoadTest extends ServerTest {
    @Test void loadsOnFabric() throws Exception {
        assertTrue(Payloads.SERVERBOUND.containsKey(Wire.Activity.TYPE.id()) && Payloads.SERVERBOUND.containsKey(Wire.Gui.TYPE.id())
                && Payloads.CLIENTBOUND.containsKey(Wire.State.TYPE.id()));
        assertTrue(Payloads.SERVER_RECEIVERS.containsKey(Wire.Activity.TYPE.id()) && Payloads.SERVER_RECEIVERS.containsKey(Wire.Gui.TYPE.id()));
        var player = game.join("Steve", true);
        // The server-side connection and the client's Connection are expected to implement the
        // mixin accessor interfaces.
        assertInstanceOf(ServerConnectionAccessor.class, player.connection);
        assertInstanceOf(dev.welvelin.mixin.ConnectionAccessor.class, Game.client(player));
        // The log line states protocol v4 with adaptive zlib compression and is read from the game
        // log the test run writes.
        assertTrue(Files.readString(Path.of("target/game.log")).contains("WIGO state protocol v4 ready; adaptive zlib compression"));
    }
}
