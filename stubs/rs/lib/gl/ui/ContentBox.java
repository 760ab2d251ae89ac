// Stand-in for the GL engine's content box: a control around one content control, with a skin, press, focus and key handling.
package rs.lib.gl.ui;

import input.KeyEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;

public class ContentBox extends UiControl {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;

    public final EventDispatcher<Event> onStateChange = new EventDispatcher<>();
    public boolean supportsRtl;
    public int paddingLeft;
    protected boolean _isFocused;
    private final UiControl content;
    private final ButtonSkin skin = new ButtonSkin();
    private boolean pressed;
    private boolean focusable;
    private boolean hit;

    public ContentBox(UiControl content) {
        this.content = content;
        addChild(skin);
        if (content != null) {
            addChild(content);
        }
    }

    public UiControl getContent() {
        return content;
    }

    public ButtonSkin getDefaultSkin() {
        return skin;
    }

    public int getState() {
        return pressed ? STATE_PRESSED : STATE_NORMAL;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        skin.setPressed(pressed);
        onStateChange.dispatch(new Event("stateChange"));
    }

    /** Whether the latest pointer event was over the box. */
    public boolean isHit() {
        return hit;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocused() {
        return _isFocused;
    }

    public void setFocused(boolean focused) {
        _isFocused = focused;
    }

    public void invalidateAll() {
        invalidate();
        if (content != null) {
            content.invalidate();
        }
    }

    /** Delivers a key: doKeyEvent first, then, for a released Enter or centre key left unused, doKeyAction. */
    public void dispatchKey(KeyEvent e) {
        doKeyEvent(e);
        int code = e.getKeyCode();
        if (!e.consumed && e.getAction() == KeyEvent.ACTION_UP && (code == 23 || code == 66)) {
            doKeyAction(e);
        }
    }

    protected void doKeyEvent(KeyEvent e) {
    }

    protected void doKeyAction(KeyEvent e) {
    }

    /** Sizes the box to its content, placed after the left padding, then lays out the rest. */
    @Override
    protected void doLayout() {
        if (content != null) {
            if (content instanceof LayoutBox && ((LayoutBox) content).params.fillWidth && !Float.isNaN(explicitWidth)) {
                content.setWidth(explicitWidth - paddingLeft);
            }
            content.validate();
            content.setX(paddingLeft);
            setNaturalSize(paddingLeft + content.getWidth(), content.getHeight());
        }
        doContentLayout();
    }

    protected void doContentLayout() {
    }

    /** Called once the box and its children are on a stage. */
    protected void doAdded() {
    }

    @Override
    protected void stageAdded() {
        super.stageAdded();
        doAdded();
    }

    @Override
    protected void setMeasuredSize(float width, float height) {
        super.setMeasuredSize(width, height);
        skin.setWidth(width);
        skin.setHeight(height);
    }

    @Override
    protected void motion(RsMotionEvent e) {
        Point p = globalToLocal(new Point(e.getX(), e.getY()), new Point());
        hit = hitTest(p.x, p.y);
        super.motion(e);
    }
}
