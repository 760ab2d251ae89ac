package a4;

import kotlin.jvm.functions.Function0;

/** A task that thread controllers run. */
public interface a_2<R> extends Function0<R> {
}
