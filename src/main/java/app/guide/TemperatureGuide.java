/*
 * shouldShow needs the guide unseen and the notification not already shown. launch sets the seen
 * flag before the dialog, so the offer appears once whatever the answer. Settings asks the host to
 * open settings, Cancel only closes, and the dismissal completes the guide.
 */
package app.guide;

import i18n.Translations;

import settings.AppSettings;

/**
 * Offers the temperature notification when it is not shown; Settings opens the app settings.
 */
public class TemperatureGuide extends BaseGuide {

    public TemperatureGuide(GuideController controller) {
        super(controller);
    }

    public static boolean shouldShow() {
        return !AppSettings.isTemperatureSeen() && !AppSettings.isTemperatureShown();
    }

    @Override
    protected void launch() {
        AppSettings.setTemperatureSeen(true);
        showDialog(dialogBuilder()
                .setTitle(Translations.translate("Temperature in the status bar"))
                .setNegativeButton(Translations.translate("Cancel"), null)
                .setPositiveButton(Translations.translate("Settings"), (d, w) -> controller.getHost().openSettings()));
    }
}
