// Stand-in for the host: the entity kinds the mod and the stand-in use.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", new EntityType<>(ArmorStand::new));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null));

    private EntityTypes() {}

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
    }
}
