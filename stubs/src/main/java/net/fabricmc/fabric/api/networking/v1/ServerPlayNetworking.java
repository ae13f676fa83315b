// Stand-in for Fabric API: server-side custom payload receivers and sending.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Payloads;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Payloads.SERVER_RECEIVERS.put(type.id(), (payload, player) -> handler.receive((T) payload, () -> player));
    }

    /** True only when the player's client registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection.getConnection().remoteReceives(type.id());
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.getConnection().send(new ClientboundCustomPayloadPacket(payload));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Only player() is offered here, whereas Fabric API's context also gives the server and a
     * response sender.
     */
    public interface Context {
        ServerPlayer player();
    }
}
