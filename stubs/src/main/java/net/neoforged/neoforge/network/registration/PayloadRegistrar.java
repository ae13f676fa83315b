// Stand-in for NeoForge: registers play payloads' codecs, and their handlers on the server.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import standin.Payloads;

public class PayloadRegistrar {
    /** Payloads the other side may lack; the stand-in checks each payload's presence anyway (NetworkRegistry.hasChannel). */
    public PayloadRegistrar optional() { return this; }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Payloads.SERVERBOUND.put(type.id(), codec);
        Payloads.SERVER_RECEIVERS.put(type.id(), (payload, player) -> handler.handle((T) payload, () -> player));
        return this;
    }

    /** A clientbound payload; its handler comes with RegisterClientPayloadHandlersEvent. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        Payloads.CLIENTBOUND.put(type.id(), codec);
        return this;
    }
}
