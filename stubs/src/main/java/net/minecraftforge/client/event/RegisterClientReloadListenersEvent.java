// Stand-in for Forge: posted on the client for the mods to add their resource reload listeners.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.bus.EventBus;

import standin.Fml;

public final class RegisterClientReloadListenersEvent {
    public static final EventBus<RegisterClientReloadListenersEvent> BUS = EventBus.create(RegisterClientReloadListenersEvent.class);

    public void registerReloadListener(PreparableReloadListener listener) { Fml.RELOAD_LISTENERS.add(listener); }
}
