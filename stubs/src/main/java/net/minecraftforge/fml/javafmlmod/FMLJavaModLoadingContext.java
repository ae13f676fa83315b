// Stand-in for Forge: the context a Java mod is constructed with (the mod reads nothing from it).
package net.minecraftforge.fml.javafmlmod;

/**
 * Has no members, unlike Forge's class, which gives the mod its event bus.
 */
public final class FMLJavaModLoadingContext {}
