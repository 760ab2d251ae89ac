// Stand-in for the GL engine's callout: a text bubble shown under a target rectangle; a tap on it hides it.
package rs.lib.gl.ui;

import font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.RsMotionEvent;
import text.TextField;

public class Callout extends UiControl {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;

    public int state = STATE_HIDDEN;
    public final EventDispatcher<Event> onStateChange = new EventDispatcher<>();
    private final TextField text = new TextField(new FontStyle(16));
    private Rectangle target;

    public Callout() {
        interactive = true;
        setVisible(false);
        addChild(text);
    }

    public void setMaxWidth(float maxWidth) {
        text.setMaxWidth(maxWidth);
        invalidate();
    }

    public void setText(String value) {
        text.setText(value);
        invalidate();
    }

    /** The area to point at, in the parent's coordinates. */
    public void setTarget(Rectangle target) {
        this.target = target;
        invalidate();
    }

    public void show() {
        setVisible(true);
        setState(STATE_SHOWN);
    }

    public void hide() {
        setVisible(false);
        setState(STATE_HIDDEN);
    }

    private void setState(int value) {
        if (state == value) {
            return;
        }
        state = value;
        onStateChange.dispatch(new Event("stateChange"));
    }

    @Override
    protected void doLayout() {
        setNaturalSize(text.getWidth(), text.getHeight());
        if (target != null) {
            setX(target.getX() + target.getWidth() / 2 - getWidth() / 2);
            setY(target.getY() + target.getHeight());
        }
    }

    @Override
    protected void motion(RsMotionEvent e) {
        super.motion(e);
        if (e.isUp()) {
            hide();
        }
    }
}
