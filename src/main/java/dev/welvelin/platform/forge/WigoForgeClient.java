/*
 * Hooks the client into Forge events. Key registration installs the GUI renderer factory,
 * initializes the client and routes incoming state payloads to it. Each client tick drives the
 * client, and login and logout events forward to its join and disconnect handlers. Resource
 * reloads notify the client.
 */
package dev.welvelin.platform.forge;

import dev.welvelin.client.GuiRendererFactory;
import dev.welvelin.client.WigoClient;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;

public final class WigoForgeClient {
	public static void register() {
		RegisterKeyMappingsEvent.BUS.addListener(WigoForgeClient::keys);
		TickEvent.ClientTickEvent.Post.BUS.addListener(WigoForgeClient::tick);
		ClientPlayerNetworkEvent.LoggingIn.BUS.addListener(WigoForgeClient::joined);
		ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(WigoForgeClient::left);
		RegisterClientReloadListenersEvent.BUS.addListener(event -> event.registerReloadListener(
			(ResourceManagerReloadListener) resources -> WigoClient.resourcesReloaded()));
	}

	/**
	 * Client setup happens here because this event fires once during loading. The receiver is set
	 * last, so any state payload arriving earlier goes to the default no-op consumer.
	 */
	private static void keys(RegisterKeyMappingsEvent event) {
		// Each GuiRenderer takes the game renderer's feature dispatcher and the feature renderers
		// resolved from their suppliers at creation time.
		GuiRendererFactory.install((state, minecraft, featureRenderers) -> new GuiRenderer(
			state,
			minecraft.gameRenderer.featureRenderDispatcher(),
			featureRenderers.stream().map(Supplier::get).toList()
		));
		WigoClient.initialize();
		event.register(WigoClient.settingsKey());
		ForgePlatform.clientReceiver(WigoClient::receive);
	}

	private static void tick(TickEvent.ClientTickEvent.Post event) {
		WigoClient.tick(Minecraft.getInstance());
		// Boolean.getBoolean reads a JVM system property, so the test driver runs only when
		// launched with it set to true; a missing driver then fails the tick.
		if (Boolean.getBoolean("wigo.port.smoke")) {
			try {
				Class.forName("dev.welvelin.test.PortTestDriver").getMethod("tick").invoke(null);
			} catch (ReflectiveOperationException failure) {
				throw new IllegalStateException("WIGO smoke driver missing", failure);
			}
		}
	}

	private static void joined(ClientPlayerNetworkEvent.LoggingIn event) {
		WigoClient.joined();
	}

	private static void left(ClientPlayerNetworkEvent.LoggingOut event) {
		WigoClient.disconnected();
	}
}
