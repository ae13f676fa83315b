// Stand-in for the host: a world (dimension).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;

public class Level {
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    public Entity getEntity(int id) { return null; }
}
