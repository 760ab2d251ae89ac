/*
 * One shared instance serves both reads and writes. apply only fires onChange, which tells
 * listeners to read the settings again.
 */
package yo.lib.model.repository;

import rs.lib.mp.event.Event;
import signal.Observable;

/**
 * The app's options. The stored values live in settings.*; whoever changes them calls
 * getWrite().apply(), which tells readers through onChange.
 */
public final class Options {
    public static final Options read = new Options();

    public final Observable<Event> onChange = new Observable<>();

    private Options() {
    }

    public static Options getRead() {
        return read;
    }

    public static Options getWrite() {
        // Returns the same object as getRead.
        return read;
    }

    public void apply() {
        // Fires on every call, whether or not a value changed.
        onChange.dispatch(new Event("change"));
    }
}
