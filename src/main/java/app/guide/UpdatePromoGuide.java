/*
 * Shows a one-time promotion dialog for a landscape. The setters fill the texts before launch.
 * launch first records the promo id as shown. It then builds a dialog whose title is the headline
 * and whose body joins title and message on two lines. Open selects the landscape on the stage.
 */
package app.guide;

import i18n.Translations;

import settings.RemoteSettings;

/**
 * A promo card for an updated landscape: image, headline, title and message. It marks its promo id
 * (setPackageName) shown, and Open selects the landscape.
 */
public class UpdatePromoGuide extends BaseGuide {
    private final String landscapeId;
    private final int drawableRes;
    private String headline;
    private String title;
    private String message;
    private String packageName;

    public UpdatePromoGuide(GuideController controller, String landscapeId, int drawableRes) {
        super(controller);
        this.landscapeId = landscapeId;
        this.drawableRes = drawableRes;
    }

    public void setHeadline(String value) {
        headline = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setMessage(String value) {
        message = value;
    }

    /** The id under which the promo is recorded as shown. */
    public void setPackageName(String value) {
        packageName = value;
    }

    @Override
    protected void launch() {
        // The promo is recorded before the dialog appears, so it counts as shown even if the user
        // cancels or never answers.
        RemoteSettings.setPromotionShown(packageName);
        // Cancel has no listener, so it only closes the dialog.
        showDialog(dialogBuilder()
                .setIcon(drawableRes)
                .setTitle(headline)
                .setMessage(title + "\n" + message)
                .setNegativeButton(Translations.translate("Cancel"), null)
                .setPositiveButton(Translations.translate("Open"), (d, w) -> getStage().selectLandscape(landscapeId, true)));
    }
}
