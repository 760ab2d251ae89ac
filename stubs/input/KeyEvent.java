// Stand-in for the GL engine's key event (codes and actions as in android.view.KeyEvent).
package input;

public class KeyEvent {
    public static final int ACTION_UP = 1;

    /** Set by a handler that used the key. */
    public boolean consumed;
    private final int action;
    private final int keyCode;
    private final int repeatCount;

    public KeyEvent(int action, int keyCode, int repeatCount) {
        this.action = action;
        this.keyCode = keyCode;
        this.repeatCount = repeatCount;
    }

    public int getAction() {
        return action;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
