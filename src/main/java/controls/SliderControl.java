/*
 * Holds the visibility slider's state as a distance plus an unlimited flag. validate loads it from
 * Prefs.app(), the setters change it in memory, and commit writes it back.
 */
package controls;

import settings.Prefs;

/**
 * The visibility slider's value: a distance in metres, or unlimited. validate() loads the stored
 * value, the setters edit it, and commit() stores it.
 */
public class SliderControl {
    /** The slider's far end, which stands for unlimited. */
    private static final float UNLIMITED = 10000;
    private static final String KEY = "visibility_distance";

    public final Distance distance = new Distance();
    private boolean unlimited = true;

    /** The stored distance; UNLIMITED when none is set. */
    public static float storedDistance() {
        return Prefs.app().getFloat(KEY, UNLIMITED);
    }

    public void validate() {
        float stored = storedDistance();
        // Any stored value at or above UNLIMITED reads as unlimited: 12000 gives unlimited, while
        // 2500 gives a 2500 m limit.
        unlimited = stored >= UNLIMITED;
        distance.value = stored;
    }

    public void setUnlimited(boolean unlimited) {
        // Turning unlimited off keeps the last distance value, which commit then stores.
        this.unlimited = unlimited;
    }

    public void commit() {
        // An unlimited slider is stored as exactly UNLIMITED, whatever distance.value holds.
        Prefs.app().edit().putFloat(KEY, unlimited ? UNLIMITED : distance.value).apply();
    }

    public final class Distance {
        private float value = UNLIMITED;

        /** Sets a limited distance. */
        public void setValue(float value) {
            this.value = value;
            // Setting a distance also clears the unlimited flag of the enclosing control.
            unlimited = false;
        }
    }
}
