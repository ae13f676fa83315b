// Stand-in for Forge: the game's folders; the config folder is the game folder's "config" child.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

import standin.Hooks;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() { return Hooks.gameDir.resolve("config"); }
}
