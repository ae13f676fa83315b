// Stand-in for the host: where an entity wears or holds an item.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Any letter case is accepted here; vanilla takes only the lowercase serialized name.
     */
    public static EquipmentSlot byName(String name) { return valueOf(name.toUpperCase(Locale.ROOT)); }
}
