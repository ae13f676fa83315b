// Stand-in for the host: writes a packet's id and body with the codec registered for it.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import standin.Payloads;

public class PacketEncoder extends MessageToByteEncoder<Packet<?>> {
    private final RegistryAccess registries;

    public PacketEncoder(RegistryAccess registries) { this.registries = registries; }

    @Override
    @SuppressWarnings("unchecked")
    protected void encode(ChannelHandlerContext context, Packet<?> packet, ByteBuf out) {
        boolean clientbound = packet instanceof ClientboundCustomPayloadPacket;
        CustomPacketPayload payload = clientbound ? ((ClientboundCustomPayloadPacket) packet).payload()
                : ((ServerboundCustomPayloadPacket) packet).payload();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (clientbound ? Payloads.CLIENTBOUND : Payloads.SERVERBOUND)
                .get(payload.type().id());
        if (codec == null) throw new EncoderException("Unregistered payload " + payload.type().id());
        var buffer = new RegistryFriendlyByteBuf(out, registries);
        // Frames carry a direction byte and the payload id as a string, whereas the game writes a
        // varint packet id and then the custom payload's identifier.
        buffer.writeByte(clientbound ? 0 : 1);
        buffer.writeUtf(payload.type().id().toString());
        codec.encode(buffer, payload);
    }
}
