/*
 * Wraps two common view calls: inflating with the parent's context, so new views take that
 * context's theme, and switching visibility between VISIBLE and GONE.
 */
package ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small helpers for Android views. */
public final class ViewUtil {
    private ViewUtil() {
    }

    public static LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    /** Shows the view, or hides it without keeping its space. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
