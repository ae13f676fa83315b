// Stand-in for the host: a two-way map between identifiers and game objects.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> values = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // Re-registering an id silently replaces it here; the game's registry rejects duplicates.
        values.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return keys.get(value); }

    public T getValue(Identifier id) { return values.get(id); }

    public boolean containsKey(Identifier id) { return values.containsKey(id); }
}
