/*
 * Checks how the client handles received state ops and how local translations work. The first test
 * fills the menu map to its limit and ignores a close from a stale session. It also checks that a
 * server_rules message whose blocked list holds an unknown id leaves the known menu allowed. The
 * second test turns rendered text back into a translation key with its arguments, and back again.
 */
package dev.welvelin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;

import dev.welvelin.protocol.ProtocolText;
import dev.welvelin.protocol.WireDictionary;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class ClientRulesTest extends ClientTest {
    @Test void receivedMenusAreCappedAndStaleClosesAndUnknownRulesIgnored() {
        String open = "{\"op\":\"open\",\"actor\":\"%s\",\"session\":1,\"kind\":\"chest\",\"rows\":1,\"size\":45,\"name\":\"P\",\"yaw\":0}";
        // Nine opens come from nine different actors, but the map stops at 8, so the ninth actor
        // (id 8) is left out.
        for (int i = 0; i < 9; i++) WigoClient.receive(open.formatted(new UUID(0, i)));
        assertEquals(8, WigoClient.menus.size());
        assertFalse(WigoClient.menus.containsKey(new UUID(0, 8)));
        String close = "{\"op\":\"close\",\"actor\":\"" + new UUID(0, 0) + "\",\"session\":%d}";
        // Session 2 does not match the open's session 1, so this close is ignored and the menu
        // stays.
        WigoClient.receive(close.formatted(2));
        assertTrue(WigoClient.menus.containsKey(new UUID(0, 0)));
        WigoClient.receive(close.formatted(1));
        assertFalse(WigoClient.menus.containsKey(new UUID(0, 0)));
        // Although the list blocks "minecraft:generic_9x1" next to an unknown id, the test expects
        // that menu to stay allowed.
        WigoClient.receive("{\"op\":\"server_rules\",\"blocked\":[\"minecraft:generic_9x1\",\"example:unknown\"]}");
        assertTrue(WigoClient.serverAllows("minecraft:generic_9x1"));
    }

    @Test void localTranslationsMatchTemplatesWithArguments() {
        var translations = new LocalTranslations();
        // The key's index in WireDictionary.KEYS is the number that goes into the reference; "3"
        // and "7" are the arguments pulled from the text.
        int key = WireDictionary.KEYS.indexOf("book.pageIndicator");
        assertEquals(ProtocolText.reference(key, 0, array("3", "7"), false), translations.reference("Page 3 of 7", false));
        assertEquals("Page 3 of 7", translations.resolve(key, 0, array("3", "7"), false));
        // The text stops short of the template, so no reference is returned.
        assertNull(translations.reference("Page 3 of", false));
    }

    static JsonArray array(String... values) {
        var array = new JsonArray();
        for (String value : values) array.add(value);
        return array;
    }
}
