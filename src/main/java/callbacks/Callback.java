package callbacks;

import kotlin.jvm.functions.Function0;

/** A callback that thread controllers run. */
public interface Callback<R> extends Function0<R> {
}
