package app.guide;

import i18n.FeatureFlags;

import settings.AppSettings;

/**
 * Introduces photo landscapes once; Open shows the landscape picker.
 */
public class PhotoLandscapeGuide extends BaseGuide {

    public PhotoLandscapeGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        AppSettings.setPhotoLandscapeSeen(true);
        showDialog(dialogBuilder()
                .setTitle(FeatureFlags.translate("Photo landscapes"))
                .setNegativeButton(FeatureFlags.translate("Cancel"), null)
                .setPositiveButton(FeatureFlags.translate("Open"), (d, w) -> controller.getHost().openLandscapePicker()));
    }
}
