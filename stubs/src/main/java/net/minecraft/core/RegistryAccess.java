// Stand-in for the host: access to the game's registries (the built-in ones here).
package net.minecraft.core;

public class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();
}
