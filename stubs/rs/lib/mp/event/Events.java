package rs.lib.mp.event;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for the GL engine's helper that turns a Kotlin function into a listener. */
public final class Events {
    private Events() {
    }

    public static <T> EventListener<T> listener(Function1<? super T, Unit> block) {
        return block::invoke;
    }
}
