/*
 * Starts the store purchase of the full version for one activity, and reports whether that
 * activity can still host the offer.
 */
package app.navigation;

import android.app.Activity;

import app.billing.Purchases;

/** A promotional offer of the full version, bought through the store. */
public class PromoPurchase {
    private static final int FULL_VERSION = 1;
    private final Activity activity;

    public PromoPurchase(Activity activity) {
        this.activity = activity;
    }

    /** The offer can be shown while its activity is alive. */
    public boolean isReady() {
        return !activity.isFinishing();
    }

    public void show() {
        // FULL_VERSION is the product number passed to Purchases for the full version.
        Purchases.startPurchase(activity, FULL_VERSION);
    }
}
