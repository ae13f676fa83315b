/*
 * Tests CompressedText framing: each frame starts with a flag byte, compact frames carry a
 * sequence number that a receiver accepts only in order after a reset, deflate is used only where
 * Minecraft's own compression won't apply, and unreadable or out-of-order frames are read as a
 * decode_error object instead of throwing.
 */
package dev.welvelin.protocol;

import static org.junit.jupiter.api.Assertions.*;

import dev.welvelin.protocol.CompressedText.Payload;

import io.netty.buffer.Unpooled;

import java.util.HexFormat;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class CompressedTextTest {
    /**
     * Bits of the frame's first byte.
     */
    static final int COMPACT = 1, DEFLATED = 2, RESET = 4;
    /**
     * readSafely returns this JSON for any frame it cannot read.
     */
    static final String ERROR = "{\"op\":\"decode_error\"}";
    static final String JSON = "{\"op\":\"open\",\"session\":1,\"name\":\"Owner\",\"slots\":[1,2,3]}";
    /**
     * 1200 characters of a repeating pattern, long enough that deflating pays.
     */
    static final String BIG = "{\"op\":\"patch\",\"text\":\"" + "abc".repeat(400) + "\"}";

    static NetworkSessions.Peer compact() {
        var peer = new NetworkSessions.Peer();
        peer.negotiate(new NetworkSessions.Options(true, true));
        return peer;
    }

    static FriendlyByteBuf write(Payload payload, NetworkSessions.Peer peer, int threshold) {
        var buffer = new FriendlyByteBuf(Unpooled.buffer());
        // Both the peer scope and the compression threshold hold only while payload.write runs,
        // and both close before the buffer is returned.
        try (var scope = NetworkSessions.scope(peer); var compression = CompressedText.minecraftCompression(threshold)) {
            payload.write(buffer);
        }
        return buffer;
    }

    static FriendlyByteBuf write(String json, NetworkSessions.Peer peer) {
        return write(new Payload(json, Wire.MAX_TEXT), peer, -1);
    }

    static String read(FriendlyByteBuf buffer, NetworkSessions.Peer peer, int maxChars) {
        try (var scope = NetworkSessions.scope(peer)) {
            String json = CompressedText.readSafely(buffer, maxChars).json();
            // Reading must consume the whole frame, leaving no bytes over.
            assertEquals(0, buffer.readableBytes());
            return json;
        }
    }

    static void assertFrame(FriendlyByteBuf frame, int flags, int sequence, String json, NetworkSessions.Peer receiver) {
        // The deflate bit is masked off because whether deflate is used depends on size, not on
        // what these assertions test.
        assertEquals(flags, frame.getUnsignedByte(0) & ~DEFLATED);
        // The sequence byte follows the flags only in compact frames, so it is checked just when
        // one is expected.
        if (sequence > 0) assertEquals(sequence, frame.getByte(1));
        assertEquals(json, read(frame, receiver, Wire.MAX_TEXT));
    }

    @Test
    void compactFramesAreNumberedAfterAResetAndRoundTrip() {
        var sender = compact();
        var receiver = compact();
        assertFrame(write(JSON, sender), COMPACT | RESET, 1, JSON, receiver);
        assertFrame(write(JSON, sender), COMPACT, 2, JSON, receiver);
        String deep = "{\"a\":" + "[".repeat(40) + "]".repeat(40) + "}";
        assertFrame(write(deep, sender), 0, 0, deep, null); // too deep for the compact form: plain, no number used
        assertFrame(write(new Payload(JSON, Wire.MAX_TEXT).legacy(), sender, -1), 0, 0, JSON, null);
        assertFrame(write(JSON, new NetworkSessions.Peer()), 0, 0, JSON, null); // not negotiated
        // Plain frames use no sequence numbers, so after 2 the next compact frame is 3.
        assertFrame(write(BIG, sender), COMPACT, 3, BIG, receiver);
        sender.resetEncoder();
        // After resetEncoder the next frame carries RESET, but the count goes on to 4 rather than
        // back to 1.
        assertFrame(write(JSON, sender), COMPACT | RESET, 4, JSON, receiver);
        assertFrame(write(JSON, sender), COMPACT, 5, JSON, receiver);
    }

    /** Deflate only when it pays and Minecraft won't compress: threshold -1, or the body is below it. */
    @ParameterizedTest
    @CsvSource({"true, -1, true", "true, 1000000, true", "true, 256, false", "true, 0, false", "false, -1, false"})
    void deflatesOnlyWhereItPaysAndMinecraftWont(boolean big, int threshold, boolean deflated) {
        for (var peer : new NetworkSessions.Peer[] {null, compact()}) {
            String json = big ? BIG : JSON;
            var frame = write(new Payload(json, Wire.MAX_TEXT), peer, threshold);
            assertEquals(deflated, (frame.getUnsignedByte(0) & DEFLATED) != 0);
            // A fresh receiver reads each frame, so any compact frame here is a fresh sender's
            // first and carries RESET.
            assertEquals(json, read(frame, peer == null ? null : compact(), Wire.MAX_TEXT));
        }
    }

    /** Empty, unknown flag bit, reset without compact, bad UTF-8, not an object, over maxChars, truncated deflate, compact without peer. */
    @ParameterizedTest
    @ValueSource(strings = {"", "087b7d", "047b7d", "00ff", "005b315d", "007b2261223a2278797a227d", "02789c4b4c", "010100"})
    void unreadableFramesBecomeDecodeErrors(String hex) {
        // maxChars 8 makes any JSON longer than 8 characters too long.
        assertEquals(ERROR, read(new FriendlyByteBuf(Unpooled.wrappedBuffer(HexFormat.of().parseHex(hex))), null, 8));
    }

    @Test
    void brokenOrSkippedCompactFramesAreRefusedUntilAReset() {
        var sender = compact();
        var receiver = compact();
        var first = write(JSON, sender);
        var second = write(JSON, sender);
        // The first frame carries RESET, so a fresh receiver accepts it.
        assertEquals(JSON, read(first, receiver, Wire.MAX_TEXT));
        assertEquals(ERROR, read(write(JSON, sender), receiver, Wire.MAX_TEXT)); // skips 2
        assertEquals(ERROR, read(second, receiver, Wire.MAX_TEXT)); // refused until a reset
        // Only a frame carrying RESET lets the receiver accept compact frames again.
        sender.resetEncoder();
        assertEquals(JSON, read(write(JSON, sender), receiver, Wire.MAX_TEXT));
        assertEquals(ERROR, read(write(JSON, sender), receiver, 20)); // expands past maxChars
        assertEquals(ERROR, read(write(JSON, sender), receiver, Wire.MAX_TEXT)); // in order, but after a broken frame
        // A reset clears the broken state again.
        sender.resetEncoder();
        assertEquals(JSON, read(write(JSON, sender), receiver, Wire.MAX_TEXT));
    }
}
