package rs.lib.mp.event;

/** Stand-in for the GL engine's value holder: an event source that fires each time its value is set. */
public class ValueEvent<T> extends EventDispatcher<T> {
    private T value;

    public ValueEvent() {
    }

    public ValueEvent(T initial) {
        value = initial;
    }

    public T get() {
        return value;
    }

    public T getValue() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        dispatch(value);
    }
}
