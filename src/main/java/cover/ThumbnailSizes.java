/*
 * Computes the thumbnail edge from the display metrics.
 */
package cover;

import android.content.Context;
import android.util.DisplayMetrics;

/** Size of the square landscape thumbnails. */
public final class ThumbnailSizes {
    private ThumbnailSizes() {
    }

    /** The edge in pixels: half the screen's shorter side, as two cards fit across. */
    public static int compute(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer division is used: a 1080 x 2340 screen gives 540 pixels. Taking the shorter side
        // keeps the size the same in either orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
    }
}
