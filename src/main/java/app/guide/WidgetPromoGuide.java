/*
 * Shows the widget hint dialog at most once. shouldShow checks the stored seen flag and that the
 * activity is not finishing. launch sets that flag and then shows the dialog.
 */
package app.guide;

import android.app.Activity;

import i18n.Translations;

import settings.AppSettings;

/**
 * Tells the user once about the home-screen widgets.
 */
public class WidgetPromoGuide extends BaseGuide {

    public WidgetPromoGuide(GuideController controller) {
        super(controller);
    }

    public static boolean shouldShow(Activity activity) {
        // A finishing activity cannot host a new dialog, so the hint waits for a later check.
        return !AppSettings.isWidgetPromoSeen() && !activity.isFinishing();
    }

    @Override
    protected void launch() {
        // The flag is set before the dialog shows, so an interrupted or dismissed dialog still
        // counts as seen.
        AppSettings.setWidgetPromoSeen(true);
        showDialog(dialogBuilder()
                .setTitle(Translations.translate("Widgets"))
                .setMessage(Translations.translate("Add a widget to your home screen"))
                .setPositiveButton(Translations.translate("OK"), null));
    }
}
