// Stand-in for the host: the game's built-in registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MenuType<?>> MENU = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        try {
            // Loading this class fills the registries here, whereas the game fills them during its
            // bootstrap step and then freezes them.
            for (String name : new String[] {"net.minecraft.world.item.Items", "net.minecraft.world.inventory.MenuType",
                    "net.minecraft.world.entity.EntityTypes"})
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException impossible) {
            throw new ExceptionInInitializerError(impossible);
        }
    }

    private BuiltInRegistries() {}
}
