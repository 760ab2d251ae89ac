package events;

import rs.lib.mp.event.EventDispatcher;

/** Stand-in: the GL engine's signal is its event source under another name. */
public class Signal<T> extends EventDispatcher<T> {
}
