package app.guide;

import i18n.FeatureFlags;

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
                .setTitle(FeatureFlags.translate("Report weather"))
                .setMessage(FeatureFlags.translate("Tap the report button to tell what the weather is like"))
                .setPositiveButton(FeatureFlags.translate("OK"), null));
    }
}
