/*
 * Hooks the shared server logic into Fabric when the mod loads. It installs the Fabric bindings
 * and registers the three payload codecs. Incoming activity and GUI payloads go to WigoServer
 * together with the sending player, and end-of-tick, disconnect and server-stop events are
 * forwarded to it. All hooks are registered once here, and Wigo.initialize runs last.
 */
package dev.welvelin.platform.fabric;

import dev.welvelin.Wigo;
import dev.welvelin.WigoServer;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.Wire;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/** Fabric entry point: wires {@link WigoServer} into lifecycle and networking events. */
public final class WigoFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Installed first, so any later lookup through Platform during this setup finds the Fabric
        // bindings.
        Platform.install(new FabricPlatform());

        // Fabric needs each payload type registered with its codec before a receiver can be
        // registered for it. Activity and GUI travel from client to server, and state travels from
        // server to client.
        PayloadTypeRegistry.serverboundPlay().register(Wire.Activity.TYPE, Wire.Activity.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Wire.Gui.TYPE, Wire.Gui.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Wire.State.TYPE, Wire.State.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Wire.Activity.TYPE,
                (payload, context) -> WigoServer.activity(context.player(), payload.json()));
        ServerPlayNetworking.registerGlobalReceiver(Wire.Gui.TYPE,
                (payload, context) -> WigoServer.gui(context.player(), payload.json()));

        ServerTickEvents.END_SERVER_TICK.register(WigoServer::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> WigoServer.disconnect(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WigoServer.clear());

        Wigo.initialize();
    }
}
