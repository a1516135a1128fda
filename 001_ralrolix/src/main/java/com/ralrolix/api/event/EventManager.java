package com.ralrolix.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Delivers posted events to the listeners registered for their type, in registration order.
 */
public class EventManager {

    private final List<Registration<?>> listeners = new ArrayList<>();

    public <T> void register(Class<T> eventType, Consumer<? super T> listener) {
        this.listeners.add(new Registration<>(eventType, listener));
    }

    public void post(Object event) {
        for (Registration<?> registration : new ArrayList<>(this.listeners)) {
            registration.accept(event);
        }
    }

    private record Registration<T>(Class<T> type, Consumer<? super T> listener) {

        void accept(Object event) {
            if (this.type.isInstance(event)) {
                this.listener.accept(this.type.cast(event));
            }
        }
    }
}
