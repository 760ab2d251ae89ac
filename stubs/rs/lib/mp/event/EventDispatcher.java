package rs.lib.mp.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the GL engine's event source: keeps its listeners in order and calls them on the
 * caller's thread when it fires. Listener names of the engine's several versions are all kept.
 */
public class EventDispatcher<T> {
    private final List<EventListener<? super T>> listeners = new ArrayList<>();
    private final List<EventListener<? super T>> once = new ArrayList<>();

    public void add(EventListener<? super T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void subscribe(EventListener<? super T> listener) {
        add(listener);
    }

    public void addListener(EventListener<? super T> listener) {
        add(listener);
    }

    public void listen(EventListener<? super T> listener) {
        add(listener);
    }

    public void observe(EventListener<? super T> listener) {
        add(listener);
    }

    public void subscribeOnce(EventListener<? super T> listener) {
        add(listener);
        once.add(listener);
    }

    public void remove(EventListener<? super T> listener) {
        listeners.remove(listener);
        once.remove(listener);
    }

    public void unsubscribe(EventListener<? super T> listener) {
        remove(listener);
    }

    public void removeListener(EventListener<? super T> listener) {
        remove(listener);
    }

    public void removeObserver(EventListener<? super T> listener) {
        remove(listener);
    }

    public boolean has(EventListener<? super T> listener) {
        return listeners.contains(listener);
    }

    public boolean isSubscribed(EventListener<? super T> listener) {
        return has(listener);
    }

    /** Kotlin function listeners; the same function reference finds the listener it added. */
    public void add(Function1<? super T, Unit> fn) {
        add(new FunctionListener<T>(fn));
    }

    public void remove(Function1<? super T, Unit> fn) {
        remove(new FunctionListener<T>(fn));
    }

    public boolean has(Function1<? super T, Unit> fn) {
        return has(new FunctionListener<T>(fn));
    }

    public void removeAll() {
        listeners.clear();
        once.clear();
    }

    public void clear() {
        removeAll();
    }

    public void dispose() {
        removeAll();
    }

    public void dispatch(T value) {
        for (EventListener<? super T> listener : new ArrayList<>(listeners)) {
            if (!listeners.contains(listener)) {
                continue;
            }
            if (once.remove(listener)) {
                listeners.remove(listener);
            }
            listener.onEvent(value);
        }
    }

    public void dispatch() {
        dispatch(null);
    }

    public void fire(T value) {
        dispatch(value);
    }

    public void fire() {
        dispatch(null);
    }

    private static final class FunctionListener<T> implements EventListener<T> {
        private final Function1<? super T, Unit> fn;

        FunctionListener(Function1<? super T, Unit> fn) {
            this.fn = fn;
        }

        @Override
        public void onEvent(T value) {
            fn.invoke(value);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FunctionListener && Objects.equals(((FunctionListener<?>) o).fn, fn);
        }

        @Override
        public int hashCode() {
            return fn.hashCode();
        }
    }
}
