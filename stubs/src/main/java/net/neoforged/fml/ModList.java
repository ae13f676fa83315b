// Stand-in for NeoForge: the loaded mods.
package net.neoforged.fml;

import standin.Hooks;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return Hooks.modIds().contains(modId); }
}
