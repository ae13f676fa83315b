// Stand-in for the host: a registered kind of entity that can make new ones.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final Function<Level, T> factory;

    public EntityType(Function<Level, T> factory) { this.factory = factory; }

    /** A new entity of this kind, or null for kinds that cannot be made this way (players). */
    public T create(Level level, EntitySpawnReason reason) { return factory == null ? null : factory.apply(level); }
}
