/*
 * Tests the handshake hello object: NetworkControl.hello() builds ours, and each feature check
 * must accept it until one of its fields is removed or changed. It also checks
 * ProtocolText.validate against length limits, argument shape and how deeply $text references
 * nest.
 */
package dev.welvelin.protocol;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.params.provider.Arguments.arguments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.stream.Stream;

import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

class NetworkControlTest {
    static boolean accepted(JsonObject hello, String key) {
        // Keys starting with text go to the dictionary check, packetFormat goes to the template
        // check, and format and dictionary go to compatible().
        return key.startsWith("text") ? ShortTextDictionary.supports(hello)
                : key.equals("packetFormat") ? NetworkControl.supportsPacketTemplates(hello) : NetworkControl.compatible(hello);
    }

    /** Each field of our own hello, missing or changed, turns its feature off. */
    @ParameterizedTest
    @CsvSource({"format,", "format, 4", "format, '\"5\"'", "dictionary,", "dictionary, 1", "dictionary, '\"0a\"'",
            "textFormat, '\"1\"'", "textFormat, 2", "textDictionary, '\"0a\"'", "packetFormat, 2", "packetFormat,"})
    void helloMismatchesAreIncompatible(String key, String value) {
        JsonObject hello = NetworkControl.hello();
        // The unmodified hello must pass first, so a later false comes from the one change alone.
        assertTrue(accepted(hello, key));
        // An empty CSV value arrives as null and removes the field; otherwise the value is parsed,
        // so '"5"' becomes a JSON string in place of a number.
        if (value == null) hello.remove(key);
        else hello.add(key, JsonParser.parseString(value));
        assertFalse(accepted(hello, key));
    }

    static Stream<Arguments> protocolTextValidation() {
        String ref = "{$text:[0,0,['arg'],false]}", nested = "'arg'";
        for (int i = 0; i < 8; i++) nested = "{$text:[0,0,[" + nested + "],false]}"; // the deepest allowed
        // ref's compact JSON is 29 characters, which passes at maxChars 29 and fails at 28. The
        // failing cases add an extra key, use index 99999, pass a number as an argument, pass 17
        // arguments, or nest one level deeper than nested.
        return Stream.of(arguments("'abc'", 3, true), arguments("'abcd'", 3, false), arguments("5", 9, false),
                arguments(ref, 29, true), arguments(ref, 28, false), arguments(ref.replace("]}", "],x:1}"), 99, false),
                arguments(ref.replace("[0,", "[99999,"), 99, false), arguments(ref.replace("'arg'", "1"), 99, false),
                arguments(ref.replace("'arg'", "'a',".repeat(16) + "'a'"), 999, false),
                arguments(nested, 999, true), arguments("{$text:[0,0,[" + nested + "],false]}", 999, false));
    }

    @ParameterizedTest
    @MethodSource
    void protocolTextValidation(String text, int maxChars, boolean valid) {
        Executable check = () -> ProtocolText.validate(JsonParser.parseString(text), maxChars);
        if (valid) assertDoesNotThrow(check);
        else assertThrows(IllegalArgumentException.class, check);
    }
}
