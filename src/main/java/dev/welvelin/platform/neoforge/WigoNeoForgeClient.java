/*
 * Client-only NeoForge entry point. It installs NeoGuiRendererFactory as the GUI renderer factory
 * and connects WigoClient to loader events: key mapping registration, incoming State payloads,
 * resource reloads, client ticks, and login and logout.
 */
package dev.welvelin.platform.neoforge;

import dev.welvelin.client.GuiRendererFactory;
import dev.welvelin.client.WigoClient;
import dev.welvelin.protocol.Wire;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "wigo", dist = Dist.CLIENT)
public final class WigoNeoForgeClient {

    public WigoNeoForgeClient(IEventBus modBus) {
        GuiRendererFactory.install(NeoGuiRendererFactory::create);
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            // WigoClient.initialize runs inside key mapping registration, before settingsKey is
            // read and registered along with its category.
            WigoClient.initialize();
            event.register(WigoClient.settingsKey());
            event.registerCategory(WigoClient.settingsKey().getCategory());
        });
        // Incoming State payloads pass only their JSON to WigoClient.receive.
        modBus.addListener((RegisterClientPayloadHandlersEvent event) ->
            event.register(Wire.State.TYPE, (payload, context) -> WigoClient.receive(payload.json())));
        modBus.addListener((AddClientReloadListenersEvent event) -> event.addListener(Identifier.fromNamespaceAndPath("wigo", "client"),
            (ResourceManagerReloadListener) resources -> WigoClient.resourcesReloaded()));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            WigoClient.tick(Minecraft.getInstance());
            // The wigo.port.smoke system property is read on every tick, and while it is true each
            // tick also runs the test driver.
            if (Boolean.getBoolean("wigo.port.smoke")) smokeTick();
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) ->
            WigoClient.joined());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
            WigoClient.disconnected());
    }

    /**
     * Loads the driver class by name and invokes its static no-argument tick. Any reflective
     * failure, including an exception thrown from inside tick, is wrapped in an
     * IllegalStateException and escapes the tick listener.
     */
    private static void smokeTick() {
        try {
            Class.forName("dev.welvelin.test.PortTestDriver").getMethod("tick").invoke(null);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("WIGO smoke driver missing", failure);
        }
    }
}
