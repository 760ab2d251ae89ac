/*
 * Carries a message that MainActivity translates and shows in an error dialog.
 */
package yo.activity;

/** The activity was launched with input it cannot open. */
public class YoActivityInputException extends Exception {
    public YoActivityInputException(String message) {
        super(message);
    }
}
