// Stand-in for the host: a player's 36 inventory slots, 4 armor slots and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public Inventory() { super(41); }
}
