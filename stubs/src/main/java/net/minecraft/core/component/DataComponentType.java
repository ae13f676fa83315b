// Stand-in for the host: a kind of data an item stack can carry, with its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id, Codec<T> codec) {
}
