package rs.lib.mp.event;

/** Stand-in for the GL engine's listener of an event source. */
public interface EventListener<T> {
    void onEvent(T value);
}
