// Stand-in for the host: an entity with status effects, equipment and body and head turns, that can sleep.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Set<MobEffect> effects = new HashSet<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean sleeping;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(UUID uuid, Level level) { super(uuid, level); }

    public boolean hasEffect(MobEffect effect) { return effects.contains(effect); }
    /**
     * Effects here have no duration or level and never expire; the game's take an effect instance.
     */
    public void addEffect(MobEffect effect) { effects.add(effect); }
    public Collection<MobEffect> getActiveEffects() { return effects; }
    public boolean isSleeping() { return sleeping; }
    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
}
