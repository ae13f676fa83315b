/*
 * Hooks the client side into Fabric. It installs a factory that builds GUI renderers, initializes
 * WigoClient, and registers its settings key. Incoming state payloads are routed to WigoClient as
 * JSON, and join, disconnect, end-of-tick and resource reload events are forwarded to it.
 */
package dev.welvelin.platform.fabric;

import dev.welvelin.client.GuiRendererFactory;
import dev.welvelin.client.WigoClient;
import dev.welvelin.protocol.Wire;

import java.util.function.Supplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Fabric client entry point: wires {@link WigoClient} into lifecycle, networking and GUI rendering. */
public final class WigoFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Builds the GUI renderer from the supplied feature renderer factories.
        GuiRendererFactory.install((state, mc, factories) -> new GuiRenderer(
                state,
                mc.gameRenderer.featureRenderDispatcher(),
                factories.stream().map(Supplier::get).toList()));

        // Runs after the renderer factory is installed and before any hook below is registered.
        // The settings key is fetched only after this call.
        WigoClient.initialize();

        KeyMappingHelper.registerKeyMapping(WigoClient.settingsKey());

        // State payloads can only be decoded here once the clientbound type is registered, which
        // WigoFabric does in common initialization.
        ClientPlayNetworking.registerGlobalReceiver(Wire.State.TYPE,
                (payload, context) -> WigoClient.receive(payload.json()));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> WigoClient.joined());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> WigoClient.disconnected());
        ClientTickEvents.END_CLIENT_TICK.register(WigoClient::tick);
        // Registered under the wigo:client identifier for client resources. The cast makes the
        // lambda a ResourceManagerReloadListener, whose single callback runs when client resources
        // reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloader(Identifier.fromNamespaceAndPath("wigo", "client"),
                (ResourceManagerReloadListener) resources -> WigoClient.resourcesReloaded());
    }
}
