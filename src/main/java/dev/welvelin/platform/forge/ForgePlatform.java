package dev.welvelin.platform.forge;

import dev.welvelin.WigoServer;
import dev.welvelin.platform.Platform;
import dev.welvelin.protocol.Wire;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;

/** Compact Forge transport/platform adapter. */
public final class ForgePlatform implements Platform.Bindings {
	/**
	 * No-op until clientReceiver is called, so state payloads that arrive earlier are dropped
	 * instead of failing.
	 */
	private static Consumer<String> receiver = state -> {};
	/**
	 * Null until initialize runs; every send and presence check below dereferences it.
	 */
	private static Channel<CustomPacketPayload> channel;

	/**
	 * Registers the payload channel and its activity, GUI and state handlers.
	 */
	public static void initialize() {
		// Optional, so a connection still proceeds when the other side lacks this channel;
		// isRemotePresent checks guard the sends.
		var protocol = ChannelBuilder.named("wigo:state_v4")
			.networkProtocolVersion(Wire.VERSION)
			.optional()
			.payloadChannel()
			.play();
		protocol.serverbound().addMain(
			Wire.Activity.TYPE,
			Wire.Activity.CODEC,
			(payload, context) -> {
				// Only payloads with a sending player are handled; any without one are ignored.
				if (context.getSender() != null) {
					WigoServer.activity(context.getSender(), payload.json());
				}
			}
		);
		protocol.serverbound().addMain(
			Wire.Gui.TYPE,
			Wire.Gui.CODEC,
			(payload, context) -> {
				if (context.getSender() != null) {
					WigoServer.gui(context.getSender(), payload.json());
				}
			}
		);
		// All three payload types are registered on one builder, so they share this single
		// channel.
		channel = protocol.clientbound()
			.addMain(
				Wire.State.TYPE,
				Wire.State.CODEC,
				(payload, context) -> receiver.accept(payload.json())
			)
			.build();
	}

	/**
	 * Sets the consumer that receives incoming state payloads.
	 */
	public static void clientReceiver(Consumer<String> value) {
		receiver = value;
	}

	/**
	 * Null when the client has no active connection.
	 */
	private static Connection connection() {
		ClientPacketListener connection = Minecraft.getInstance().getConnection();
		return connection == null ? null : connection.getConnection();
	}

	/**
	 * Reports whether a player's connection can receive state.
	 */
	@Override
	public boolean canSend(ServerPlayer player) {
		return channel.isRemotePresent(player.connection.getConnection());
	}

	/**
	 * Sends a state frame to a player connection.
	 */
	@Override
	public void send(ServerPlayer player, Wire.State payload) {
		channel.send(payload, player.connection.getConnection());
	}

	/**
	 * Reports whether the server side has the channel for activity payloads.
	 */
	@Override
	public boolean canSendActivity() {
		Connection connection = connection();
		// A missing connection counts as unable to send.
		return connection != null && channel.isRemotePresent(connection);
	}

	/**
	 * Reports whether the server side has the channel for GUI payloads.
	 */
	@Override
	public boolean canSendGui() {
		// GUI payloads use the same channel as activity, so availability is identical.
		return canSendActivity();
	}

	/**
	 * Sends an activity payload over the client connection.
	 */
	@Override
	public void send(Wire.Activity payload) {
		// Precondition: canSendActivity() is true, because connection() can return null.
		channel.send(payload, connection());
	}

	/**
	 * Sends a GUI payload over the client connection.
	 */
	@Override
	public void send(Wire.Gui payload) {
		channel.send(payload, connection());
	}

	/**
	 * Returns Forge's configuration directory.
	 */
	@Override
	public Path configDirectory() {
		return FMLPaths.CONFIGDIR.get();
	}

	/**
	 * Checks optional Forge mod presence.
	 */
	@Override
	public boolean isModLoaded(String id) {
		return ModList.isLoaded(id);
	}
}
