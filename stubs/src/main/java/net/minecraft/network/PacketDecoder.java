// Stand-in for the host: reads a packet's id and body with the codec registered for it.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import standin.Payloads;

public class PacketDecoder extends ByteToMessageDecoder {
    private final RegistryAccess registries;

    public PacketDecoder(RegistryAccess registries) { this.registries = registries; }

    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf input, List<Object> output) {
        if (!input.isReadable()) return;
        var buffer = new RegistryFriendlyByteBuf(input, registries);
        // The game's decoder reads a numeric packet id and can decode every packet; this one reads
        // a direction byte (0 means clientbound) and a payload identifier, makes only custom
        // payload packets, and drops a frame whose identifier has no codec.
        boolean clientbound = buffer.readUnsignedByte() == 0;
        var codec = (clientbound ? Payloads.CLIENTBOUND : Payloads.SERVERBOUND).get(Identifier.parse(buffer.readUtf()));
        if (codec == null) {
            input.skipBytes(input.readableBytes());
            return;
        }
        CustomPacketPayload payload = codec.decode(buffer);
        if (input.isReadable()) throw new DecoderException("Packet was larger than expected");
        output.add(clientbound ? new ClientboundCustomPayloadPacket(payload) : new ServerboundCustomPayloadPacket(payload));
    }
}
