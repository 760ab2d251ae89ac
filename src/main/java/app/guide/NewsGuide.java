/*
 * Marks the news promotion shown, opens the host's news screen and completes at once, as nothing
 * waits on that screen. shouldShow checks the same id.
 */
package app.guide;

import settings.RemoteSettings;

/**
 * Opens the host's news screen once.
 */
public class NewsGuide extends BaseGuide {
    private static final String ID = "news";

    public NewsGuide(GuideController controller) {
        super(controller);
    }

    public static boolean shouldShow() {
        return !RemoteSettings.isShown(ID);
    }

    @Override
    protected void launch() {
        RemoteSettings.setPromotionShown(ID);
        controller.getHost().getNewsHost().open();
        complete();
    }
}
