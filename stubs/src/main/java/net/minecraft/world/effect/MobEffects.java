// Stand-in for the host: the status effects the mod checks.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect INVISIBILITY = new MobEffect();

    private MobEffects() {}
}
