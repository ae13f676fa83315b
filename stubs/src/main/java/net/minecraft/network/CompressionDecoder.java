// Stand-in for the host: inflates frames written by CompressionEncoder.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unlike the game's decoder, this one takes no threshold, so it never rejects a declared size
 * below the threshold or above the game's maximum.
 */
public class CompressionDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext context, ByteBuf input, List<Object> output) throws DataFormatException {
        if (!input.isReadable()) return;
        int size = new FriendlyByteBuf(input).readVarInt();
        byte[] bytes = new byte[input.readableBytes()];
        input.readBytes(bytes);
        if (size == 0) {
            output.add(Unpooled.wrappedBuffer(bytes));
            return;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        byte[] result = new byte[size];
        int read = inflater.inflate(result);
        inflater.end();
        if (read != size) throw new DecoderException("Badly compressed packet");
        output.add(Unpooled.wrappedBuffer(result));
    }
}
