// Stand-in for Forge: the loaded mods.
package net.minecraftforge.fml;

import standin.Hooks;

public final class ModList {
    private ModList() {}

    public static boolean isLoaded(String modId) { return Hooks.modIds().contains(modId); }
}
