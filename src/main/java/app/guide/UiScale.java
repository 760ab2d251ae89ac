/*
 * Reads the system-wide font scale from the device configuration: 1.0 at the default text size,
 * and above 1.0 for larger text.
 */
package app.guide;

import android.content.res.Resources;

/**
 * The user's UI size factor (the system font scale), applied to the tutorial art on top of the
 * HUD's own scale.
 */
public final class UiScale {
    private UiScale() {
    }

    public static float get() {
        return Resources.getSystem().getConfiguration().fontScale;
    }
}
