/*
 * Reads the tutorial completion flag through AppSettings; it reads false until something sets it.
 */
package settings;

/** The inspector tutorial's state. */
public final class TutorialSettings {
    private TutorialSettings() {
    }

    public static boolean isCompleted() {
        return AppSettings.getBoolean("tutorial_completed", false);
    }
}
