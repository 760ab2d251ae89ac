/*
 * Sets the current landscape info's promo.enabled flag and completes right away; the guide shows
 * nothing itself.
 */
package app.guide;

/**
 * Shows the current landscape's own promo, which is off until this guide turns it on.
 */
public class PromoGuide extends BaseGuide {

    public PromoGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        getStage().getLandscapes().getCurrent().getInfo().promo.enabled = true;
        complete();
    }
}
