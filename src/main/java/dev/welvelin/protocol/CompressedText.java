/*
 * Encodes and decodes WIGO packet text as a flag byte, then a sequence number on compact frames,
 * then a body. Payload.write takes the compact path only for a current NetworkSessions peer with
 * compact options. It encodes into a fork of the peer's encoder cache and assigns that fork back
 * only after the frame is written. readSafely mirrors this with the decoder cache and a sequence
 * check, so both caches advance one frame at a time in the same order. frame and body add and
 * strip deflate, guided by the thread-local threshold that a Scope sets.
 */
package dev.welvelin.protocol;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.network.FriendlyByteBuf;

/**
 * WIGO text on the wire: plain UTF-8 or, for a negotiated compact peer, a numbered
 * {@link CompactCodec} frame; either deflated when Minecraft's own compression will not.
 */
public final class CompressedText {
    /**
     * These are the header flag bits; readSafely refuses any other bit, and also refuses RESET
     * without COMPACT.
     */
    private static final int COMPACT = 1, DEFLATED = 2, RESET = 4;
    private static final String DECODE_ERROR = "{\"op\":\"decode_error\"}";
    /**
     * The value is null when no Scope is open on this thread, and then frame always tries deflate.
     */
    private static final ThreadLocal<Integer> THRESHOLD = new ThreadLocal<>();

    private CompressedText() {}

    /**
     * maxChars is the longest text readSafely accepts, and write ignores it; plain forces the
     * uncompressed UTF-8 form.
     */
    public record Payload(String json, int maxChars, boolean plain) {
        public Payload(String json, int maxChars) {
            this(json, maxChars, false);
        }

        /** This text always as plain text, readable before or without negotiation. */
        public Payload legacy() {
            return new Payload(json, maxChars, true);
        }

        public void write(FriendlyByteBuf buffer) {
            NetworkSessions.Peer peer = NetworkSessions.current();
            if (!plain && peer != null && peer.options.compact()) {
                synchronized (peer.encoder) {
                    try {
                        CompactCodec.Cache cache = peer.encoder.fork();
                        // A pending reset encodes from an empty cache and sets RESET, so the
                        // reader clears its cache too; forceReset is cleared only after a
                        // successful write.
                        if (peer.forceReset) cache.clear();
                        byte[] body = CompactCodec.encode(JsonParser.parseString(json), cache, peer.shortText,
                                peer.packetTemplates, peer.packetTemplates);
                        // The frame carries one past the last sent number, for example 5 after 4;
                        // sentSequence advances only once frame has returned.
                        frame(buffer, COMPACT | (peer.forceReset ? RESET : 0), peer.sentSequence + 1, body);
                        peer.sentSequence++;
                        peer.forceReset = false;
                        peer.encoder.assign(cache);
                        return;
                    } catch (RuntimeException tooLarge) {
                        // Text the compact form can't hold goes plain; the cache stays as it was.
                    }
                }
            }
            frame(buffer, 0, -1, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void frame(FriendlyByteBuf buffer, int flags, long sequence, byte[] body) {
        Integer threshold = THRESHOLD.get();
        // Deflate is skipped when Minecraft will compress the packet itself. With a threshold of
        // 256, a 300-byte body goes raw and a 100-byte body is deflated. With no Scope, or a
        // threshold of -1, deflate is always tried.
        byte[] deflated = threshold != null && threshold >= 0 && body.length >= threshold ? null : deflate(body);
        // The deflated form is used only when it is strictly smaller, so a 40-byte body that
        // deflates to 48 bytes goes out raw with DEFLATED clear.
        boolean smaller = deflated != null && deflated.length < body.length;
        buffer.writeByte(flags | (smaller ? DEFLATED : 0));
        if ((flags & COMPACT) != 0) buffer.writeVarLong(sequence);
        buffer.writeBytes(smaller ? deflated : body);
    }

    /** Reads a whole frame; one that can't be read becomes {@code decode_error}. */
    public static Payload readSafely(FriendlyByteBuf buffer, int maxChars) {
        // The whole rest of the buffer is taken up front, so the buffer is fully consumed whether
        // or not the frame parses.
        byte[] frame = new byte[buffer.readableBytes()];
        buffer.readBytes(frame);
        NetworkSessions.Peer peer = NetworkSessions.current();
        try {
            var input = new FriendlyByteBuf(io.netty.buffer.Unpooled.wrappedBuffer(frame));
            int flags = input.readUnsignedByte();
            // Any bit above 7, or RESET without COMPACT (such as 4 or 6), gives decode_error; 5 is
            // a compact reset.
            if ((flags & ~7) != 0 || (flags & (COMPACT | RESET)) == RESET) return new Payload(DECODE_ERROR, maxChars);
            if ((flags & COMPACT) == 0) {
                // Each UTF-16 char takes at most three UTF-8 bytes, so 256 chars allow a body of
                // up to 768 bytes.
                byte[] body = body(input, flags, maxChars * 3);
                String json = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(body)).toString();
                if (json.length() > maxChars) return new Payload(DECODE_ERROR, maxChars);
                JsonParser.parseString(json).getAsJsonObject();
                return new Payload(json, maxChars);
            }
            if (peer == null) return new Payload(DECODE_ERROR, maxChars);
            synchronized (peer.decoder) {
                long sequence = input.readVarLong();
                boolean reset = (flags & RESET) != 0;
                // A RESET frame is accepted whatever its number. Any other frame must come exactly
                // one after the last accepted one, for example 8 after 7, and a mismatch such as 9
                // also discards that last number.
                if (!reset && sequence != peer.receivedSequence + 1) {
                    peer.receivedSequence = Long.MIN_VALUE;
                    return new Payload(DECODE_ERROR, maxChars);
                }
                CompactCodec.Cache cache = peer.decoder.fork();
                if (reset) cache.clear();
                try {
                    // Compact bodies get maxChars * 4 + 64 bytes, for example 1088 bytes for 256
                    // chars, and decode is also given maxChars.
                    String json = CompactCodec.decode(body(input, flags, maxChars * 4 + 64), cache, maxChars).toString();
                    peer.decoder.assign(cache);
                    peer.receivedSequence = sequence;
                    return new Payload(json, maxChars);
                } catch (Exception broken) {
                    // Later frames build on this one: refuse them until the sender resets.
                    peer.receivedSequence = Long.MIN_VALUE;
                    throw broken;
                }
            }
        } catch (Exception unreadable) {
            return new Payload(DECODE_ERROR, maxChars);
        }
    }

    private static byte[] body(FriendlyByteBuf input, int flags, int limit) throws Exception {
        byte[] body = new byte[input.readableBytes()];
        input.readBytes(body);
        if ((flags & DEFLATED) == 0) {
            if (body.length > limit) throw new IllegalArgumentException("WIGO frame size");
            return body;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(body);
            // One spare byte tells a body of exactly limit bytes from a longer one; a longer body
            // fills the array and then fails the checks below.
            byte[] out = new byte[limit + 1];
            int size = 0;
            while (!inflater.finished() && size < out.length) {
                int count = inflater.inflate(out, size, out.length - size);
                // No output while the inflater needs input or a dictionary means the stream is
                // truncated or needs a dictionary; breaking here avoids looping forever.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                size += count;
            }
            if (!inflater.finished() || size > limit || inflater.getRemaining() != 0)
                throw new IllegalArgumentException("WIGO deflated frame");
            return Arrays.copyOf(out, size);
        } finally {
            inflater.end();
        }
    }

    private static byte[] deflate(byte[] body) {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        try {
            deflater.setInput(body);
            deflater.finish();
            ByteArrayOutputStream out = new ByteArrayOutputStream(body.length / 2 + 16);
            byte[] chunk = new byte[4096];
            while (!deflater.finished()) out.write(chunk, 0, deflater.deflate(chunk));
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /** Tells writers within the scope the threshold at which Minecraft compresses a packet; -1 when it never does. */
    public static Scope minecraftCompression(int threshold) {
        return new Scope(threshold);
    }

    public static final class Scope implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so previous holds the outer value
         * and close restores it, unwinding nested scopes in order.
         */
        private final Integer previous = THRESHOLD.get();

        private Scope(int threshold) {
            THRESHOLD.set(threshold);
        }

        @Override public void close() {
            if (previous == null) THRESHOLD.remove();
            else THRESHOLD.set(previous);
        }
    }
}
