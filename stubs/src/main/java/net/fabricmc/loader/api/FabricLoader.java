// Stand-in for Fabric Loader: the game's config folder and the loaded mods.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import standin.Hooks;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return Hooks.gameDir.resolve("config"); }

    public boolean isModLoaded(String id) { return Hooks.modIds().contains(id); }
}
