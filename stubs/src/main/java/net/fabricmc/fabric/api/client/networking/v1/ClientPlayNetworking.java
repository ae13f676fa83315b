// Stand-in for Fabric API: client-side custom payload sending.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Hooks;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /** True only when the server registered a receiver for the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        var connection = Hooks.clientConnection;
        return connection != null && connection.isConnected() && connection.remote().channels.contains(type.id());
    }

    public static void send(CustomPacketPayload payload) {
        Hooks.clientConnection.send(new ServerboundCustomPayloadPacket(payload));
    }
}
