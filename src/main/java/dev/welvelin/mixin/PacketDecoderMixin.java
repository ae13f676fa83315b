/*
 * Wraps each packet decode in a NetworkSessions scope for the peer tied to the Netty channel being
 * read.
 */
package dev.welvelin.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.welvelin.protocol.NetworkSessions;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import net.minecraft.network.PacketDecoder;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PacketDecoder.class)
public abstract class PacketDecoderMixin {
    @WrapMethod(method = "decode(Lio/netty/channel/ChannelHandlerContext;Lio/netty/buffer/ByteBuf;"
            + "Ljava/util/List;)V")
    private void wigoDecode(ChannelHandlerContext context, ByteBuf input, List<Object> output, Operation<Void> original) {
        // The scope is closed by try-with-resources, so it ends whether decode returns normally or
        // throws.
        try (var ignored = NetworkSessions.scope(NetworkSessions.peer(context.channel()))) {
            original.call(context, input, output);
        }
    }
}
