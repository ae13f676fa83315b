/*
 * Constructs the mod on Forge: it installs the Forge adapter, registers the network channel, adds
 * client hooks only on the client dist, and wires server tick, player logout and server stop
 * events to WigoServer before running shared initialization.
 */
package dev.welvelin.platform.forge;

import dev.welvelin.Wigo;
import dev.welvelin.WigoServer;
import dev.welvelin.platform.Platform;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("wigo")
public final class WigoForge {
	/**
	 * Installs the Forge adapter and dist-safe entry points.
	 *
	 * @param context Forge construction context
	 */
	public WigoForge(FMLJavaModLoadingContext context) {
		Platform.install(new ForgePlatform());
		// Assigns the static channel that the adapter's canSend and send methods use, so those
		// calls must not run before this one.
		ForgePlatform.initialize();
		if (FMLEnvironment.dist == Dist.CLIENT) {
			WigoForgeClient.register();
		}
		TickEvent.ServerTickEvent.Post.BUS.addListener(event -> WigoServer.tick(event.server()));
		PlayerEvent.PlayerLoggedOutEvent.BUS.addListener(event -> {
			if (event.getEntity() instanceof ServerPlayer player) {
				WigoServer.disconnect(player);
			}
		});
		ServerStoppedEvent.BUS.addListener(event -> WigoServer.clear());
		Wigo.initialize();
	}
}
