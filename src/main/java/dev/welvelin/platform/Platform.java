/*
 * Holds one process-wide Bindings instance that loader-specific code installs at startup. get
 * throws IllegalStateException if it is called before install.
 */
package dev.welvelin.platform;

import dev.welvelin.protocol.Wire;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

/**
 * Small seam over loader networking and storage.
 */
public final class Platform {

    /**
     * Plain static field: install must happen before any get, and a later install replaces the
     * earlier value.
     */
    private static Bindings bindings;

    private Platform() {}

    public static void install(Bindings value) {
        bindings = value;
    }

    public static Bindings get() {
        if (bindings == null) throw new IllegalStateException("WIGO platform not initialized");
        return bindings;
    }

    public interface Bindings {
        boolean canSend(ServerPlayer player);

        void send(ServerPlayer player, Wire.State state);

        boolean canSendActivity();

        boolean canSendGui();

        void send(Wire.Activity activity);

        void send(Wire.Gui gui);

        Path configDirectory();

        boolean isModLoaded(String modId);
    }
}
