// Stand-in for Forge: the bus of one event type, which its listeners join and the loader posts to.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    private EventBus() {}

    public static <T> EventBus<T> create(Class<T> type) { return new EventBus<>(); }

    public void addListener(Consumer<T> listener) { listeners.add(listener); }

    public void post(T event) { for (Consumer<T> listener : listeners) listener.accept(event); }
}
