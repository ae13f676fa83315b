// Stand-in for the host: a registered kind of container menu.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Holds no menu factory, so unlike the game's menu types it cannot create menus.
 */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = register("generic_9x1");
    public static final MenuType<ChestMenu> GENERIC_9x2 = register("generic_9x2");
    public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3");
    public static final MenuType<ChestMenu> GENERIC_9x4 = register("generic_9x4");
    public static final MenuType<ChestMenu> GENERIC_9x5 = register("generic_9x5");
    public static final MenuType<ChestMenu> GENERIC_9x6 = register("generic_9x6");
    public static final MenuType<SmithingMenu> SMITHING = register("smithing");
    public static final MenuType<CartographyTableMenu> CARTOGRAPHY_TABLE = register("cartography_table");

    private MenuType() {}

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name) {
        return BuiltInRegistries.MENU.register(Identifier.withDefaultNamespace(name), new MenuType<>());
    }
}
