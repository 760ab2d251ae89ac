/*
 * Finds the first list element that a stateful matcher accepts.
 */
package collections;

import java.util.List;

/** List helpers. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The first element the matcher accepts, or null. */
    public static <T> T findFirst(List<T> list, Matcher<T> matcher) {
        for (T item : list) {
            // The element is written into the matcher before each test, so one Matcher must not
            // run in two findFirst calls at once. Afterwards it holds the last element tested.
            matcher.element = item;
            if (matcher.matches()) return item;
        }
        // Null is also returned for an empty list, and an accepted null element looks the same.
        return null;
    }

    /** Tests one element at a time: findFirst sets element before each matches() call. */
    public abstract static class Matcher<T> {
        protected T element;

        protected abstract boolean matches();
    }
}
