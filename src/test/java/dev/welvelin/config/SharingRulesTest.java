/*
 * Tests SharingRules: how its audience mode matches players by UUID or name, how its side limits
 * where a viewer may stand relative to the owner, which values it refuses, and the SharingDistance
 * limits.
 */
package dev.welvelin.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;

import dev.welvelin.config.SharingRules.Mode;
import dev.welvelin.config.SharingRules.PlayerRef;
import dev.welvelin.config.SharingRules.Side;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SharingRulesTest {
    /**
     * Random UUIDs, so the tests depend only on ALEX and OTHER being different.
     */
    static final UUID ALEX = UUID.randomUUID(), OTHER = UUID.randomUUID();

    /** Listed by UUID, listed by name in other case, name of a UUID entry, stranger. */
    @ParameterizedTest
    @CsvSource({"ALL, true, true, true, true", "WHITELIST, true, true, false, false", "BLACKLIST, false, false, true, true"})
    void modesMatchUuidsAndNamesAfterAJsonRoundTrip(Mode mode, boolean uuid, boolean name, boolean renamed, boolean stranger) {
        var original = new SharingRules(mode, Side.FRONT, Set.of("minecraft:anvil", "wigo:settings"),
                List.of(new PlayerRef("Alex", ALEX), new PlayerRef("Steve_2", null)));
        // Rules rebuilt from the JSON must serialize the same, so nothing is lost in the round
        // trip.
        SharingRules rules = SharingRules.parse(original.json());
        assertEquals(original.json(), rules.json());
        // Names match without regard to case, so sTEVE_2 matches Steve_2, but an entry with a UUID
        // matches only by that UUID, so OTHER named Alex is not Alex; BLACKLIST inverts
        // WHITELIST's answers and ALL accepts everyone.
        assertEquals(List.of(uuid, name, renamed, stranger), List.of(rules.allowsPlayer(ALEX, "Someone"),
                rules.allowsPlayer(OTHER, "sTEVE_2"), rules.allowsPlayer(OTHER, "Alex"), rules.allowsPlayer(OTHER, "Bob")));
        assertFalse(rules.allowsMenu("minecraft:anvil"));
        assertTrue(rules.allowsMenu("minecraft:hopper"));
    }

    /** Yaw 0 faces +z, yaw 90 faces -x; the panel stands 0.85 in front of the owner. */
    @ParameterizedTest
    @CsvSource({
            "BOTH, 0, 0, 0, true",
            "FRONT, 0, 3, 0, true", "FRONT, 0, -3, 0, false", "FRONT, 0, 0.5, 0, false", "FRONT, 5, 1.5, 0, false",
            "FRONT, 3, 3, 0, true", "FRONT, -3, 0, 90, true", "BACK, 0, -3, 0, true", "BACK, 0, 3, 0, false",
            "BACK, 0, 0.5, 0, true", "BACK, 0, 0, 0, false"})
    void positionsOnTheAllowedSide(Side side, double dx, double dz, float yaw, boolean allowed) {
        // With yaw 0 the panel is at dz 0.85: FRONT refuses dz 0.5, between owner and panel, and
        // BACK accepts it; dx 5 at dz 1.5 is refused though past the panel, while dx 3 dz 3 is
        // accepted, and yaw 90 turns the front to -x.
        assertEquals(allowed, new SharingRules(Mode.ALL, side, Set.of(), List.of()).allowsPosition(dx, dz, yaw));
    }

    @Test
    void rejectsInvalidRules() {
        var players = IntStream.range(0, 65).mapToObj(i -> new PlayerRef("p" + i, null)).toList();
        // 64 players is the most a rule set takes; a 65th makes the constructor throw, and parse
        // refuses the same list from JSON.
        new SharingRules(Mode.ALL, Side.BOTH, Set.of(), players.subList(0, 64));
        assertThrows(IllegalArgumentException.class, () -> new SharingRules(Mode.ALL, Side.BOTH, Set.of(), players));
        assertThrows(IllegalArgumentException.class, () -> new SharingRules(Mode.ALL, Side.BOTH, Set.of("minecraft:nope"), List.of()));
        var json = SharingRules.defaults().json();
        var array = new JsonArray();
        players.forEach(p -> array.add(p.json()));
        json.add("players", array);
        assertThrows(IllegalArgumentException.class, () -> SharingRules.parse(json));
        // With the players cleared, the unknown mode alone must make parse throw.
        json.addProperty("mode", "SOME");
        json.add("players", new JsonArray());
        assertThrows(IllegalArgumentException.class, () -> SharingRules.parse(json));
        // Each of these names is refused: null, empty, 17 characters, one with a space, and
        // non-ASCII letters.
        for (String name : new String[] {null, "", "a_name_of_17_char", "two words", "Ünï"})
            assertThrows(IllegalArgumentException.class, () -> new PlayerRef(name, null), name);
    }

    @Test
    void distanceLimits() {
        // Configured distances must lie in 1 to 128 inclusive.
        assertEquals(List.of(1, 128), List.of(SharingDistance.validate(1), SharingDistance.validate(128)));
        assertThrows(IllegalArgumentException.class, () -> SharingDistance.validate(0));
        assertThrows(IllegalArgumentException.class, () -> SharingDistance.validate(129));
        // Personal distance is clamped to 1..maximum; without it the maximum applies.
        assertEquals(List.of(16, 1, 5, 16), List.of(SharingDistance.effective(20, 16, true),
                SharingDistance.effective(0, 16, true), SharingDistance.effective(5, 16, true), SharingDistance.effective(5, 16, false)));
        // A maximum of 200 is itself out of range, so effective throws.
        assertThrows(IllegalArgumentException.class, () -> SharingDistance.effective(5, 200, true));
    }
}
