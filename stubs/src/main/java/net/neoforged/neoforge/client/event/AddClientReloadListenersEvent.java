// Stand-in for NeoForge: posted on each mod's bus on the client for it to add its resource reload listeners.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

import standin.Fml;

public class AddClientReloadListenersEvent extends Event {
    public void addListener(Identifier id, PreparableReloadListener listener) { Fml.RELOAD_LISTENERS.add(listener); }
}
