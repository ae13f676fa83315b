/*
 * Runs the shared loader checks under Forge. It points them at Forge's config folder and adds a
 * check that only applies here: the payload handler sees the right network peer. It sets up a
 * channel, registers a handler for the Gui payload type and sends that channel one payload built
 * on the local player's connection. The handler records which peer NetworkSessions.current()
 * returns while it runs.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.Wire;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkInstance;

/** Runs in the Forge JVM (see mod/pom.xml). */
class ForgeTest extends LoaderTest {
    @Override String loader() { return "forge"; }

    @Override Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    /** ForgePayloadMixin: a channel's dispatch of a WIGO payload runs in the scope of the connection's peer. */
    @Override void joinedOnlyHere() {
        // The connection of the local client's server-side player is the one whose peer the
        // handler should see.
        var connection = me.serverPlayer.connection.getConnection();
        var channel = new NetworkInstance();
        // An AtomicReference lets the handler lambda store the peer it saw for the assertion after
        // dispatch.
        var seen = new AtomicReference<NetworkSessions.Peer>();
        channel.addHandler(Wire.Gui.TYPE, (payload, context) -> seen.set(NetworkSessions.current()));
        assertTrue(channel.dispatch(new CustomPayloadEvent(Wire.Gui.TYPE.id(), new Wire.Gui("{}"),
                new CustomPayloadEvent.Context(connection, me.serverPlayer))));
        // assertSame checks the handler ran with the very peer object NetworkSessions holds for
        // this connection, not just an equal one.
        assertSame(NetworkSessions.peer(connection), seen.get());
    }
}
