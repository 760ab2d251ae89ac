/*
 * Shows a one-button welcome dialog; the real work is in onDialogClosed. That runs however the
 * dialog closes, so home is selected and the location refreshed even when the user backs out
 * instead of pressing OK.
 */
package app.guide;

import components.AppComponents;

import i18n.Translations;

import location.LocationInfo;

/**
 * The welcome on first run: tells the user the weather is shown for the current location and,
 * once the dialog closes, selects home so the next start is no longer a first run.
 */
public class FirstRunGuide extends BaseGuide {

    public FirstRunGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        showDialog(dialogBuilder()
                .setTitle(Translations.translate("Welcome"))
                .setMessage(Translations.translate("The weather is shown for your current location"))
                .setPositiveButton(Translations.translate("OK"), null));
    }

    @Override
    protected void onDialogClosed() {
        LocationInfo info = AppComponents.getInstance().getLocations().getCurrent();
        info.selectLocation("#home", true);
        info.refresh();
    }
}
