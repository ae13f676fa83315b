// Stand-in for NeoForge: the physical side a mod class is for.
package net.neoforged.api.distmarker;

/**
 * Lacks the isClient and isDedicatedServer methods that NeoForge's Dist has.
 */
public enum Dist { CLIENT, DEDICATED_SERVER }
