// Stand-in for the host: an entity with status effects that can sleep.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Set<MobEffect> effects = new HashSet<>();
    private boolean sleeping;

    protected LivingEntity(UUID uuid, Level level) { super(uuid, level); }

    public boolean hasEffect(MobEffect effect) { return effects.contains(effect); }
    public void addEffect(MobEffect effect) { effects.add(effect); }
    public void removeEffect(MobEffect effect) { effects.remove(effect); }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
}
