/*
 * Encodes three custom payload types (Wire.State, Wire.Activity and Wire.Gui) inside a
 * CompressedText scope and a NetworkSessions scope for the channel's peer. Every other packet,
 * including other custom payloads, is encoded unchanged.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.protocol.CompressedText;
import dev.welvelin.protocol.NetworkSessions;
import dev.welvelin.protocol.Wire;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import net.minecraft.network.CompressionEncoder;
import net.minecraft.network.PacketEncoder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PacketEncoder.class)
public abstract class PacketEncoderMixin {
    @WrapMethod(method = "encode(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/network/protocol/Packet;Lio/netty/buffer/ByteBuf;)V")
    private void wigoCompression(ChannelHandlerContext context, Packet<?> packet, ByteBuf buf,
                                 Operation<Void> original) {
        // Only clientbound and serverbound custom payload packets carry a payload. Any other
        // packet yields null and takes the unchanged path below.
        CustomPacketPayload payload = packet instanceof ClientboundCustomPayloadPacket clientbound
                ? clientbound.payload()
                : packet instanceof ServerboundCustomPayloadPacket serverbound ? serverbound.payload() : null;
        // Payloads are matched by the id of their type, compared against each of the three Wire
        // types in turn.
        if (payload == null || (!payload.type().id().equals(Wire.State.TYPE.id())
                && !payload.type().id().equals(Wire.Activity.TYPE.id())
                && !payload.type().id().equals(Wire.Gui.TYPE.id()))) {
            original.call(context, packet, buf);
            return;
        }
        // The threshold comes from the CompressionEncoder in this channel's pipeline. When there
        // is no such handler, -1 is passed to CompressedText.
        var compression = context.pipeline().get(CompressionEncoder.class);
        // Both scopes are closed in reverse order when encode returns or throws.
        try (var ignored = CompressedText.minecraftCompression(compression == null ? -1 : compression.getThreshold());
             var scope = NetworkSessions.scope(NetworkSessions.peer(context.channel()))) {
            original.call(context, packet, buf);
        }
    }
}
