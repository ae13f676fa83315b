// Stand-in for Fabric API: listeners registered for one event.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Fabric's abstract Event, which is called through invoker(), this stub only lists
 * listeners.
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return List.copyOf(listeners); }
}
