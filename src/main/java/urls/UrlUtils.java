/*
 * Matches the whole string against Android's WEB_URL pattern; a null url gives false instead of
 * throwing.
 */
package urls;

import android.util.Patterns;

/** URL helpers. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** True for a web link (with or without its scheme), which the app treats as a link, not a file. */
    public static boolean isSupportedUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
