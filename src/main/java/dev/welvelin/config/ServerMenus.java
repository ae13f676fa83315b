/*
 * Holds the menu rules for the running server, loaded from wigo-server.toml in the platform config
 * directory. tick resets all state when a different server instance appears. It then polls the
 * file's modification time and size at most every 100 server ticks and calls reload when either
 * changes. A failed read leaves the previous MenuConfig in place. revision counts each reset and
 * each successful load, so callers can compare it to detect changed rules.
 */
package dev.welvelin.config;

import dev.welvelin.Wigo;
import dev.welvelin.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/** Current server menu config with hot reload that keeps the last valid rules. */
public final class ServerMenus {
    /**
     * The server that the cached state belongs to; it is compared by identity, so a new server
     * instance triggers a reset.
     */
    private static MinecraftServer owner;
    private static MenuConfig config = MenuConfig.defaults();
    /**
     * These are the file attributes seen at the last reload attempt; null and -1 mean nothing has
     * been read yet, so the first check always reloads.
     */
    private static FileTime modified;
    private static long size = -1;
    /**
     * Server tick at or after which the file is checked again.
     */
    private static int nextCheck;
    private static long revision;

    private ServerMenus() {
    }

    public static Path path() {
        return Platform.get().configDirectory().resolve("wigo-server.toml");
    }

    /** Checks the config file every 100 ticks and reloads it when it has changed. */
    public static void tick(MinecraftServer server) {
        if (owner != server) {
            owner = server;
            config = MenuConfig.defaults();
            modified = null;
            size = -1;
            // Setting this to the current tick makes the check below run on this same tick.
            nextCheck = server.getTickCount();
            revision++;
        }
        if (server.getTickCount() < nextCheck) {
            return;
        }
        // For example, a check at tick 500 schedules the next one for tick 600.
        nextCheck = server.getTickCount() + 100;

        try {
            boolean created = MenuConfig.createIfMissing(path());
            // modified is null only until the first attribute read for this server, so new menus
            // are merged into the file once per server.
            if (modified == null) {
                try {
                    MenuConfig.addNewMenus(path());
                } catch (IllegalArgumentException ignored) {
                    // A broken config is reported by the reload below; the current rules stay.
                }
            }
            BasicFileAttributes attributes = Files.readAttributes(path(), BasicFileAttributes.class);
            // modified and size are updated before reload runs, so a file that fails to parse is
            // not retried until it changes again.
            if (created || !attributes.lastModifiedTime().equals(modified) || attributes.size() != size) {
                modified = attributes.lastModifiedTime();
                size = attributes.size();
                reload();
            }
        } catch (IOException failure) {
            Wigo.LOG.warn("Cannot access WIGO server menu config {}: {}", path(), failure.toString());
        }
    }

    public static void reload() {
        try {
            config = MenuConfig.read(path());
            // Incremented only on success, so a failed reload leaves both config and revision
            // unchanged.
            revision++;
            Wigo.LOG.info("WIGO server menu rules loaded from {}", path());
        } catch (IOException | IllegalArgumentException failure) {
            Wigo.LOG.warn("Cannot load WIGO server menu config {}; keeping last valid rules: {}",
                    path(), failure.getMessage());
        }
    }

    public static boolean allows(String id) {
        return config.allows(id);
    }

    public static boolean allowsUnclassified() {
        return config.allowsAll();
    }

    public static long revision() {
        return revision;
    }

    public static int maxMenuDistance() {
        return config.maxMenuDistance();
    }

    public static boolean allowPlayerDistance() {
        return config.allowPlayerDistance();
    }

    public static boolean countInvisibleObservers() {
        return config.countInvisibleObservers();
    }

    public static boolean countSpectatorObservers() {
        return config.countSpectatorObservers();
    }

    public static boolean allowObserverCounter() {
        return config.allowObserverCounter();
    }

    public static boolean allowSmoothMode() {
        return config.allowSmoothMode();
    }

    public static Set<String> blocked() {
        return config.blocked();
    }

    /** Forgets the state kept for the current server. */
    public static void clear() {
        // revision is left as it is. The next tick with any server sees owner != server, resets
        // the state again and bumps revision.
        owner = null;
        config = MenuConfig.defaults();
        modified = null;
        size = -1;
        nextCheck = 0;
    }
}
