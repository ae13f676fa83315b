/*
 * Runs the shared loader checks under NeoForge with NeoForge's config folder.
 */
package dev.welvelin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.welvelin.client.WigoClient;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/** Runs in the NeoForge JVM (see mod/pom.xml). */
class NeoForgeTest extends LoaderTest {
    @Override String loader() { return "neoforge"; }

    @Override Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    @Override void joinedOnlyHere() {
        // The settings key's category must be one of those registered through
        // RegisterKeyMappingsEvent.
        assertTrue(RegisterKeyMappingsEvent.CATEGORIES.contains(WigoClient.settingsKey().getCategory()));
    }
}
