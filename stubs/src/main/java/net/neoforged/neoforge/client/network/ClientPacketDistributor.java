// Stand-in for NeoForge: sends payloads from the client.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().getConnection().getConnection().send(new ServerboundCustomPayloadPacket(payload));
    }
}
