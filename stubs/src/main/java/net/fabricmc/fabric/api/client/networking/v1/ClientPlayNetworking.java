// Stand-in for Fabric API: client-side custom payload receivers and sending.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Payloads;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // This overwrites any earlier receiver for the id, whereas Fabric API keeps the first
        // receiver and returns false.
        Payloads.CLIENT_RECEIVERS.put(type.id(), payload -> handler.receive((T) payload, Minecraft::getInstance));
    }

    /** True only when the server registered a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        var listener = Minecraft.getInstance().getConnection();
        return listener != null && listener.getConnection().remoteReceives(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
