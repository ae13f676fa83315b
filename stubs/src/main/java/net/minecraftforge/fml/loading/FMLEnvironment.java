// Stand-in for Forge: the physical side, CLIENT unless the stand-in game runs as a server (-Dstandin.side=SERVER).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

import standin.Fml;

public final class FMLEnvironment {
    public static final Dist dist = Fml.client() ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
