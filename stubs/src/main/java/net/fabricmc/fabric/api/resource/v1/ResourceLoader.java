// Stand-in for Fabric API: the reloaders mods register for each pack type.
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);
    private final Map<Identifier, PreparableReloadListener> reloaders = new LinkedHashMap<>();

    public static synchronized ResourceLoader get(PackType type) { return LOADERS.computeIfAbsent(type, key -> new ResourceLoader()); }

    public void registerReloader(Identifier id, PreparableReloadListener reloader) { reloaders.put(id, reloader); }

    public List<PreparableReloadListener> reloaders() { return new ArrayList<>(reloaders.values()); }
}
