/*
 * Tests CompactCodec, which turns a JSON tree into bytes and back with a Cache on each side: a
 * value sent again becomes a reference, a similar one a patch, and decoding enforces limits on
 * size, depth and form.
 */
package dev.welvelin.protocol;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.netty.handler.codec.DecoderException;

import java.util.HexFormat;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.params.provider.ValueSource;

class CompactCodecTest {
    /**
     * The sample mixes what the codec must keep exact: negative ints, null slots, inexact and huge
     * numbers, booleans, non-ASCII text, a numeric string, nested arrays and a $text object.
     */
    static final String SAMPLE = "[{op:'patch',actor:'e07dc330-cb9f-34d0-b06c-7bb7282b33c4',session:7,revision:-3,"
            + "slots:{'0':{id:'minecraft:diamond',count:5},'1':null},x:40.5,y:0.1,z:2.0,d:0.30000000000000004,"
            + "big:123456789012345678901234,flag:true,off:false,name:'Привет, мир: a long name',key:'123'},"
            + "{op:'cursor',actor:'e07dc330-cb9f-34d0-b06c-7bb7282b33c4',session:1,x:1.25,y:2,hover:3},"
            + "['r',null,null,0,0,16,16,-1,0],{$text:[0,0,['arg'],true]}]";

    static byte[] encode(JsonElement value, CompactCodec.Cache cache, boolean compact) {
        // The one flag turns all three compact options on or off together.
        return CompactCodec.encode(value, cache, compact, compact, compact);
    }

    /** Plain, then with short text, templates and UTF-16 strings. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void roundTripsWithReferencesAndPatches(boolean compact) {
        var out = new CompactCodec.Cache();
        var in = new CompactCodec.Cache();
        JsonElement first = JsonParser.parseString(SAMPLE);
        JsonElement similar = JsonParser.parseString(SAMPLE.replace("count:5", "count:6").replace("long name", "long game"));
        // The out cache sees the same tree twice and then a variant, and the in cache decodes them
        // in that order, as a sender and receiver would.
        byte[] a = encode(first, out, compact), b = encode(first, out, compact), c = encode(similar, out, compact);
        assertEquals(first.toString(), CompactCodec.decode(a, in, 16384).toString());
        assertEquals(first.toString(), CompactCodec.decode(b, in, 16384).toString());
        assertEquals(similar.toString(), CompactCodec.decode(c, in, 16384).toString());
        // The repeat must be over ten times smaller than the first encoding and the variant under
        // half of it, which holds only if references and patches are used.
        assertTrue(b.length * 10 < a.length && c.length * 2 < a.length, b.length + " " + c.length + " " + a.length);
        assertTrue(out.references > 0 && out.patches > 0);
        // Both caches must count the same references and patches, so they stay in step.
        assertEquals(out.references, in.references);
        assertEquals(out.patches, in.patches);
    }

    static Stream<Arguments> decodeRejects() {
        return Stream.of(
                arguments("0a020c000c00", 1500, "WIGO expanded text length"), // two references to 1000 chars
                arguments("0a01".repeat(33) + "00", 16384, "WIGO tree limit"),
                arguments("0c05", 16384, "Unknown WIGO definition"),
                arguments("0000", 16384, "Trailing WIGO binary data"),
                arguments("0702c328", 16384, "WIGO UTF-8"),
                arguments("057fc00000", 16384, "WIGO non-finite float"),
                arguments("067ff0000000000000", 16384, "WIGO non-finite double"),
                arguments("0403616263", 16384, "WIGO number"),
                arguments("0b020701610007016100", 16384, "Duplicate WIGO field"),
                arguments("1500e80701", 16384, "WIGO text patch bounds"),
                arguments("ff", 16384, "WIGO value type"));
    }

    @ParameterizedTest
    @MethodSource
    void decodeRejects(String hex, int maxChars, String message) {
        // The cache outlives each call, so definition 0 from the first decode is there for the hex
        // input to reference.
        var cache = new CompactCodec.Cache();
        // Definition 0: a string of 1000 characters.
        CompactCodec.decode(CompactCodec.encode(new JsonPrimitive("x".repeat(1000)), new CompactCodec.Cache()), cache, 2000);
        byte[] bytes = HexFormat.of().parseHex(hex);
        // The exact message of the DecoderException shows which check fired.
        assertEquals(message, assertThrows(DecoderException.class, () -> CompactCodec.decode(bytes, cache, maxChars)).getMessage());
    }
}
