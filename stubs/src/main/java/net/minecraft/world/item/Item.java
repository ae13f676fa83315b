// Stand-in for the host: an item kind with its stack size and durability.
package net.minecraft.world.item;

public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(int maxStackSize, int maxDamage) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int maxDamage() { return maxDamage; }
    @Override public String toString() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this)); }
}
