// Stand-in for the host: a few vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air", 64, 0);
    public static final Item STONE = register("stone", 64, 0);
    public static final Item DIRT = register("dirt", 64, 0);
    public static final Item OAK_PLANKS = register("oak_planks", 64, 0);
    public static final Item APPLE = register("apple", 64, 0);
    public static final Item DIAMOND = register("diamond", 64, 0);
    public static final Item IRON_INGOT = register("iron_ingot", 64, 0);
    public static final Item ENDER_PEARL = register("ender_pearl", 16, 0);
    public static final Item BOOK = register("book", 64, 0);
    public static final Item FILLED_MAP = register("filled_map", 64, 0);
    public static final Item WRITTEN_BOOK = register("written_book", 16, 0);
    public static final Item SHULKER_BOX = register("shulker_box", 1, 0);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1, 1561);

    private Items() {}

    private static Item register(String name, int maxStackSize, int maxDamage) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item(maxStackSize, maxDamage));
    }
}
