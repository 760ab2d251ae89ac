/*
 * Marks the guide seen at launch, before any answer, then shows a two-button dialog. Open asks the
 * host for the landscape picker and Cancel only closes. Either way the dismissal completes the
 * guide through BaseGuide.
 */
package app.guide;

import i18n.Translations;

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
                .setTitle(Translations.translate("Photo landscapes"))
                .setNegativeButton(Translations.translate("Cancel"), null)
                .setPositiveButton(Translations.translate("Open"), (d, w) -> controller.getHost().openLandscapePicker()));
    }
}
