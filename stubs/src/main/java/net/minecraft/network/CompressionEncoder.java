// Stand-in for the host: zlib-compresses frames at or above the threshold.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.zip.Deflater;

public class CompressionEncoder extends MessageToByteEncoder<ByteBuf> {
    private final int threshold;

    public CompressionEncoder(int threshold) { this.threshold = threshold; }

    public int getThreshold() { return threshold; }

    @Override
    protected void encode(ChannelHandlerContext context, ByteBuf input, ByteBuf out) {
        var buffer = new FriendlyByteBuf(out);
        byte[] bytes = new byte[input.readableBytes()];
        input.readBytes(bytes);
        // No upper size limit here; the game's encoder refuses packets above its maximum
        // uncompressed length.
        if (bytes.length < threshold) {
            buffer.writeVarInt(0);
            buffer.writeBytes(bytes);
            return;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        byte[] chunk = new byte[8192];
        buffer.writeVarInt(bytes.length);
        while (!deflater.finished()) buffer.writeBytes(chunk, 0, deflater.deflate(chunk));
        deflater.end();
    }
}
