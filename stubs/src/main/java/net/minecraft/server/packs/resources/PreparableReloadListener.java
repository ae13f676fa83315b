// Stand-in for the host: something reloaded with the resources (the stand-in runs ResourceManagerReloadListeners).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {}
