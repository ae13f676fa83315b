package dev.welvelin.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Version and loader identity read from the bundled WIGO build properties. */
public final class BuildInfo {
    /**
     * Loaded once when the class initializes and never reloaded.
     */
    private static final Properties VALUES = new Properties();

    static {
        try (final InputStream stream = BuildInfo.class.getResourceAsStream("/assets/wigo/build.properties")) {
            // A missing resource gives a null stream, so nothing loads and both getters return
            // "unknown".
            if (stream != null) VALUES.load(stream);
        } catch (final IOException _) {
            // An unreadable resource leaves the "unknown" fallbacks in place.
        }
    }

    private BuildInfo() {}

    public static String version() {
        return VALUES.getProperty("version", "unknown");
    }

    public static String loader() {
        return VALUES.getProperty("loader", "unknown");
    }
}
