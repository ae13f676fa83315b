/*
 * Turns one 32 by 128 strip (4096 bytes) of map colors into text and back. encode deflates the
 * strip and writes 'z' plus Base64, or writes the raw bytes as 'r' plus Base64 when deflating does
 * not make them smaller. decode accepts only input that yields exactly 4096 bytes.
 */
package dev.welvelin.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

/**
 * A 32 by 128 strip of a 128 by 128 vanilla map color array. Repetitive maps
 * compress well, and the raw fallback keeps worst-case packets bounded.
 */
public final class MapPalette {
    /**
     * Reads 4096 bytes from offset, so colors must hold at least offset + 4096 bytes; the Deflater
     * is ended in finally to release its native memory.
     */
    public static String encode(byte[] colors, int offset) {
        Deflater encoder = new Deflater(Deflater.BEST_SPEED);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(4_200);
            DeflaterOutputStream stream = new DeflaterOutputStream(buffer, encoder);
            stream.write(colors, offset, 32 * 128);
            stream.finish();
            // Raw is chosen once compressed output reaches 4096 bytes, which caps the text at 1 +
            // 5464 characters.
            if (buffer.size() >= 32 * 128)
                return "r" + Base64.getEncoder().encodeToString(Arrays.copyOfRange(colors, offset, offset + 32 * 128));
            return "z" + Base64.getEncoder().encodeToString(buffer.toByteArray());
        } catch (IOException exception) {
            throw new IllegalArgumentException("Map palette encoding", exception);
        } finally {
            encoder.end();
        }
    }

    public static byte[] decode(String encoded) {
        // The 5500 limit admits the longest encode output of 5465 characters, and the empty check
        // guards charAt(0) below.
        if (encoded.length() > 5_500 || encoded.isEmpty())
            throw new IllegalArgumentException("Map palette budget");
        // Malformed Base64 throws IllegalArgumentException from the decoder itself.
        byte[] bytes = Base64.getDecoder().decode(encoded.substring(1));
        if (encoded.charAt(0) == 'r') {
            if (bytes.length != 32 * 128)
                throw new IllegalArgumentException("Map palette size");
            return bytes;
        }
        if (encoded.charAt(0) != 'z')
            throw new IllegalArgumentException("Map palette encoding");
        Inflater decoder = new Inflater();
        try {
            decoder.setInput(bytes);
            // One spare byte detects payloads that inflate past the strip size.
            byte[] colors = new byte[32 * 128 + 1];
            int size = 0;
            while (!decoder.finished() && size < colors.length) {
                int count = decoder.inflate(colors, size, colors.length - size);
                // A zero count means the inflater can make no progress on its input, so the loop
                // stops rather than spinning, and the size check below rejects the short result.
                if (count == 0)
                    break;
                size += count;
            }
            // The strip must be exactly 4096 bytes, the stream must be complete, and no bytes may
            // follow it.
            if (size != 32 * 128 || !decoder.finished() || decoder.getRemaining() != 0)
                throw new IllegalArgumentException("Map palette size");
            return Arrays.copyOf(colors, 32 * 128);
        } catch (DataFormatException exception) {
            throw new IllegalArgumentException("Map palette data", exception);
        } finally {
            decoder.end();
        }
    }
}
