package app.guide;

import i18n.FeatureFlags;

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
                .setTitle(FeatureFlags.translate("Sync"))
                .setMessage(FeatureFlags.translate("Sync your locations with your other devices"))
                .setNegativeButton(FeatureFlags.translate("Cancel"), null)
                .setPositiveButton(FeatureFlags.translate("Settings"), (d, w) -> controller.getHost().openSettings()));
    }
}
