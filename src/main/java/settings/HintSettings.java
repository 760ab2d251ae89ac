/*
 * Answers whether the stage tip was shown by reading the same flag that the swipe guide uses.
 */
package settings;

/** Hints shown over the stage. */
public final class HintSettings {
    private HintSettings() {
    }

    /** The HUD swipe tip, which the swipe guide also checks. */
    public static boolean isStageTipShown() {
        return AppSettings.isSwipeGuideShown();
    }
}
