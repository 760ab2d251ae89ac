package app.guide;

import android.app.Activity;

import i18n.FeatureFlags;

import settings.AppSettings;

/**
 * Introduces landscape collections once; Open shows the landscape picker.
 */
public class CollectionsGuide extends BaseGuide {

    public CollectionsGuide(GuideController controller) {
        super(controller);
    }

    public static boolean shouldShow(Activity activity) {
        return !AppSettings.isCollectionsSeen() && !activity.isFinishing();
    }

    @Override
    protected void launch() {
        AppSettings.setCollectionsSeen(true);
        showDialog(dialogBuilder()
                .setTitle(FeatureFlags.translate("Landscape collections"))
                .setNegativeButton(FeatureFlags.translate("Cancel"), null)
                .setPositiveButton(FeatureFlags.translate("Open"), (d, w) -> controller.getHost().openLandscapePicker()));
    }
}
