// Stand-in for the host: a world (dimension).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public class Level {
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
}
