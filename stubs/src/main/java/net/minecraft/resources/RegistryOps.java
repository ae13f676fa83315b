// Stand-in for the host: a format that can also look things up in the game's registries.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.RegistryAccess;

public record RegistryOps<T>(DynamicOps<T> delegate, RegistryAccess registries) implements DynamicOps<T> {
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
        return new RegistryOps<>(delegate, registries);
    }

    @Override public T fromJson(JsonElement json) { return delegate.fromJson(json); }
    @Override public JsonElement toJson(T value) { return delegate.toJson(value); }
}
