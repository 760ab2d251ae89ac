package state;

import rs.lib.mp.event.ValueEvent;

/** Stand-in: the GL engine's state holder is its value holder under another name. */
public class StateHolder<T> extends ValueEvent<T> {
}
