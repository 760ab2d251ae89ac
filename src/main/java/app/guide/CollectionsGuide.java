/*
 * shouldShow gates on the settings flag and on the activity not finishing. launch anchors a help
 * bubble to the landscape button and completes the guide when the bubble reports finish.
 */
package app.guide;

import android.app.Activity;

import app.landscape.hud.HelpBubble;

import settings.AppSettings;

/**
 * Introduces landscape collections once, in a bubble on the landscape button; a tap on the button
 * opens the catalog as the button does. The guide completes when the bubble finishes.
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
        // Marked seen before the bubble shows, so an interrupted guide won't show it again.
        AppSettings.setCollectionsSeen(true);
        HelpBubble bubble = new HelpBubble(getStage().getHud().getHeaderController().getLandscapeButtonController(), null);
        bubble.setText("Landscape collections");
        bubble.onFinish.addListener(e -> {
            if (isStarted()) complete();
        });
        bubble.show();
    }
}
