package signal;

import rs.lib.mp.event.EventDispatcher;

/** Stand-in: the GL engine's observable is its event source under another name. */
public class Observable<T> extends EventDispatcher<T> {
}
