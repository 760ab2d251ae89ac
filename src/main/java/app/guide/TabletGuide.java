/*
 * Shows a two-button dialog: Settings asks the host to open settings and Cancel only closes.
 * Either way of closing completes the guide through BaseGuide.
 */
package app.guide;

import i18n.Translations;

/**
 * While sync is off, suggests syncing locations with the user's other devices, such as a tablet;
 * Settings opens the app settings.
 */
public class TabletGuide extends BaseGuide {

    public TabletGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        showDialog(dialogBuilder()
                .setTitle(Translations.translate("Sync"))
                .setMessage(Translations.translate("Sync your locations with your other devices"))
                .setNegativeButton(Translations.translate("Cancel"), null)
                .setPositiveButton(Translations.translate("Settings"), (d, w) -> controller.getHost().openSettings()));
    }
}
