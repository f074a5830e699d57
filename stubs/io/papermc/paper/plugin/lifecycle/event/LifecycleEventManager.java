// Stand-in for the Paper API: a plugin's lifecycle event handlers.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class LifecycleEventManager {
    private final Map<LifecycleEventType<?>, List<Consumer<Object>>> handlers = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<E> handler) {
        handlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) handler);
    }

    /** Called by the server when the event happens. */
    public <E> void fire(LifecycleEventType<E> type, E event) {
        handlers.getOrDefault(type, List.of()).forEach(handler -> handler.accept(event));
    }
}
