/*
 * Shows the purchase promo only when the stage has one that is ready. Without one, it leaves the
 * "sale" value untouched. Either way the guide completes at once.
 */
package app.guide;

import app.navigation.PromoPurchase;

import settings.RemoteSettings;

/**
 * Shows the purchase promo for the current sale offer, once per sale window: the "sale" session
 * threshold becomes -1 until GuideController opens the next window.
 */
public class SaleOfferGuide extends BaseGuide {

    public SaleOfferGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        PromoPurchase promo = getStage().getPurchase();
        if (promo != null && promo.isReady()) {
            promo.show();
            RemoteSettings.setLong("sale", -1);
        }
        complete();
    }
}
