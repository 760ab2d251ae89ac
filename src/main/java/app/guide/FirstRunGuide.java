package app.guide;

import components.AppComponents;

import i18n.FeatureFlags;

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
                .setTitle(FeatureFlags.translate("Welcome"))
                .setMessage(FeatureFlags.translate("The weather is shown for your current location"))
                .setPositiveButton(FeatureFlags.translate("OK"), null));
    }

    @Override
    protected void onDialogClosed() {
        LocationInfo info = AppComponents.get().getLocations().getCurrent();
        info.selectLocation("#home", true);
        info.refresh();
    }
}
