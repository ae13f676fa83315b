// Stand-in for the host: an armor stand, which may show arms and a base plate.
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms, noBasePlate;

    public ArmorStand(Level level) { super(UUID.randomUUID(), level); }

    @Override public EntityType<?> getType() { return EntityTypes.ARMOR_STAND; }
    public void setShowArms(boolean showArms) { this.showArms = showArms; }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
}
