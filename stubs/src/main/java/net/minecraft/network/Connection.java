// Stand-in for the host: one end of a player's network connection, an in-memory netty channel
// whose pipeline compresses, encodes and decodes packets as the game's does.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public class Connection {
    private final Channel channel;
    private Connection remote;
    private Consumer<Packet<?>> listener = packet -> {};
    /** Payload channels this end can receive. */
    public final Set<Identifier> channels = new HashSet<>();
    /** Every packet this end received, oldest first. */
    public final List<Packet<?>> received = new ArrayList<>();
    public long receivedBytes;

    public Connection(int compressionThreshold) {
        channel = new EmbeddedChannel();
        if (compressionThreshold >= 0) {
            channel.pipeline().addLast("decompress", new CompressionDecoder());
            channel.pipeline().addLast("compress", new CompressionEncoder(compressionThreshold));
        }
        channel.pipeline().addLast("decoder", new PacketDecoder(RegistryAccess.BUILTIN));
        channel.pipeline().addLast("encoder", new PacketEncoder(RegistryAccess.BUILTIN));
        channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
            @Override public void channelRead(ChannelHandlerContext context, Object packet) {
                received.add((Packet<?>) packet);
                listener.accept((Packet<?>) packet);
            }
        });
    }

    public static void pair(Connection a, Connection b) {
        a.remote = b;
        b.remote = a;
    }

    public Connection remote() { return remote; }
    public void setListener(Consumer<Packet<?>> listener) { this.listener = listener; }
    public boolean isConnected() { return channel.isOpen(); }
    /** True while connected and the other end can receive the payload. */
    public boolean remoteReceives(Identifier payload) { return isConnected() && remote.channels.contains(payload); }

    public void send(Packet<?> packet) {
        if (!isConnected()) return;
        var embedded = (EmbeddedChannel) channel;
        embedded.writeOutbound(packet);
        for (Object frame; (frame = embedded.readOutbound()) != null; ) remote.deliver((ByteBuf) frame);
    }

    /** Feeds one frame, as it came off the wire, into this end. */
    public void deliver(ByteBuf frame) {
        if (!isConnected()) {
            frame.release();
            return;
        }
        receivedBytes += frame.readableBytes();
        ((EmbeddedChannel) channel).writeInbound(frame);
    }

    public void disconnect() {
        channel.close();
        if (remote != null && remote.isConnected()) remote.disconnect();
    }
}
