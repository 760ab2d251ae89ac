// Stand-in for the GL engine's slider: a value between min and max, shown as label plus formatted value; a drag across it sets the value.
package rs.lib.gl.ui;

import font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import text.TextField;

public class Slider extends UiControl {
    public interface ValueFormatter {
        String format(float value);
    }

    /** Fires when the user drags the value. */
    public final EventDispatcher<Event> onValueChange = new EventDispatcher<>();
    private final TextField text = new TextField(new FontStyle(14));
    private float min;
    private float max = 1;
    private float value;
    private ValueFormatter formatter;
    private String label = "";

    public Slider() {
        interactive = true;
        addChild(text);
    }

    public float getValue() {
        return value;
    }

    public void setMin(float min) {
        this.min = min;
        setValue(value);
    }

    public void setMax(float max) {
        this.max = max;
        setValue(value);
    }

    public void setValue(float value) {
        this.value = Math.max(min, Math.min(max, value));
        updateText();
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        updateText();
    }

    public void setLabel(String label) {
        this.label = label;
        updateText();
    }

    public void setFontStyle(FontStyle style) {
        text.setFontStyle(style);
        invalidate();
    }

    private void updateText() {
        text.setText(label + (formatter != null ? formatter.format(value) : String.valueOf(value)));
        invalidate();
    }

    @Override
    protected void doLayout() {
        setNaturalSize(text.getWidth(), text.getHeight());
    }

    @Override
    protected void motion(RsMotionEvent e) {
        super.motion(e);
        if (e.isUp() || getWidth() <= 0) {
            return;
        }
        Point p = globalToLocal(new Point(e.getX(), e.getY()), new Point());
        setValue(min + (max - min) * p.x / getWidth());
        onValueChange.dispatch(new Event("change"));
    }
}
