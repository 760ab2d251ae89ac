/*
 * Records the promotion id as shown before the dialog appears, so the record holds even if the
 * dialog is dismissed unread. It then shows an OK-only dialog whose closing completes the guide
 * through BaseGuide.
 */
package app.guide;

import i18n.Translations;

import settings.RemoteSettings;

/**
 * Points the user once to the report-weather button.
 */
public class ReportWeatherGuide extends BaseGuide {
    private static final String ID = "reportWeatherButton";

    public ReportWeatherGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        RemoteSettings.setPromotionShown(ID);
        showDialog(dialogBuilder()
                .setTitle(Translations.translate("Report weather"))
                .setMessage(Translations.translate("Tap the report button to tell what the weather is like"))
                .setPositiveButton(Translations.translate("OK"), null));
    }
}
