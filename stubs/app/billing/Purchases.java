package app.billing;

import android.app.Activity;
import android.widget.Toast;

import core.Log;

/**
 * Stand-in for the store's billing service (not served here): no purchase can be made, so every
 * purchase flow ends unpaid and nothing is unlocked.
 */
public final class Purchases {
    private Purchases() {
    }

    public static void startPurchase(Activity activity, int productId) {
        Log.i("Purchases", "startPurchase: product " + productId + " not available, unpaid");
        Toast.makeText(activity, "Purchases are not available", Toast.LENGTH_SHORT).show();
    }
}
