/*
 * Common NeoForge entry point. It installs NeoForgePlatform first, wires server tick, logout and
 * stop events to WigoServer, and registers the three payload types before calling Wigo.initialize.
 * Activity and Gui payloads arrive from clients and reach WigoServer as the sending player plus
 * the payload's JSON, while State is declared only for the server-to-client direction.
 */
package dev.welvelin.platform.neoforge;

import dev.welvelin.Wigo;
import dev.welvelin.WigoServer;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.Wire;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod("wigo")
public final class WigoNeoForge {

    public WigoNeoForge(IEventBus modBus) {
        // Installed before anything else so that Platform.get succeeds in Wigo.initialize and in
        // every listener.
        Platform.install(new NeoForgePlatform());
        modBus.addListener(WigoNeoForge::registerPayloads);
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) ->
            WigoServer.tick(event.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // Logout events whose entity is not a ServerPlayer are ignored.
            if (event.getEntity() instanceof ServerPlayer player) WigoServer.disconnect(player);
        });
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> WigoServer.clear());
        Wigo.initialize();
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is Wire.VERSION in decimal, so 3 becomes "3". optional lets peers
        // without these channels still connect, which is why the canSend checks are needed.
        var registrar = event.registrar(Integer.toString(Wire.VERSION)).optional();
        registrar.playToServer(
            Wire.Activity.TYPE,
            Wire.Activity.CODEC,
            (payload, context) ->
                WigoServer.activity((ServerPlayer) context.player(), payload.json())
        );
        registrar.playToServer(
            Wire.Gui.TYPE,
            Wire.Gui.CODEC,
            (payload, context) ->
                WigoServer.gui((ServerPlayer) context.player(), payload.json())
        );
        // No handler is given for State here, because the client entry point registers one.
        registrar.playToClient(Wire.State.TYPE, Wire.State.CODEC);
    }
}
