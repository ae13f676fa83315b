/*
 * Checks the hello and network_ready exchange and how the server deals with a corrupt frame. A spy
 * handler goes into the client's channel right after decompression. For each State frame it
 * records the low bit of the byte that follows the payload id. After negotiation that bit should
 * be 0 for the first frame and 1 for every later one. A player that never negotiates must still
 * get the same server_rules. A hand-built Gui frame that cannot be decoded should reach the
 * handler as a decode_error and make the server send network_reset.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.welvelin.mixin.ConnectionAccessor;
import dev.welvelin.protocol.Wire;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;

import org.junit.jupiter.api.Test;

import standin.Game;

class NegotiationTest extends ServerTest {
    @Test void helloMakesLaterFramesCompactAndCorruptFramesReset() {
        var player = game.join("Player", true);
        var legacy = game.join("Legacy", true);
        List<Integer> flags = new ArrayList<>();
        ((ConnectionAccessor) Game.client(player)).wigoChannel().pipeline().addAfter("decompress", "spy",
                new ChannelInboundHandlerAdapter() {
                    @Override public void channelRead(ChannelHandlerContext context, Object frame) {
                        var buffer = new FriendlyByteBuf(((ByteBuf) frame).duplicate());
                        // The spy skips one leading byte and reads the payload id string, and only
                        // State frames have their flag bit recorded.
                        buffer.readByte();
                        if (buffer.readUtf().equals(Wire.State.TYPE.id().toString())) flags.add(buffer.readByte() & 1);
                        context.fireChannelRead(frame);
                    }
                });
        var ready = negotiate(player);
        // Format 5 with translations is what the server offers in network_ready; negotiate applies
        // it to the peer.
        assertEquals(5, ready.get("format").getAsInt());
        assertEquals(true, ready.get("translations").getAsBoolean());
        report(player, activity("none", 1, 0));
        report(legacy, activity("none", 1, 0));
        game.tick(1);
        // The first recorded State frame, network_ready, was sent before the compact options took
        // effect, so its bit is 0; every later frame has bit 1.
        assertEquals(0, flags.removeFirst());
        assertEquals(Set.of(1), Set.copyOf(flags));
        // The server sends the same server_rules to a player that never negotiated.
        assertEquals(last(legacy, "server_rules"), last(player, "server_rules"));

        // The frame is built by hand with the Gui payload id, followed by bytes that do not decode
        // as a Gui payload.
        var frame = new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(0);
        frame.writeByte(1);
        frame.writeUtf(Wire.Gui.TYPE.id().toString()).writeByte(1);
        frame.writeBytes(new byte[] {1, -7, -7, -7, 3});
        player.connection.getConnection().deliver(frame);
        var handled = (ServerboundCustomPayloadPacket) player.connection.getConnection().received.getLast();
        // Instead of failing, the decoder hands the handler a Gui whose JSON is just the
        // decode_error op.
        assertEquals("{\"op\":\"decode_error\"}", ((Wire.Gui) handled.payload()).json());
        assertEquals("network_reset", ops(player).getLast());
    }
}
