// Stand-in for the GL engine's weather state panel: a tap on it, while editable, asks for the current-weather settings.
package yo.lib.gl.ui.weather;

import rs.lib.gl.ui.UiControl;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;
import weather.WeatherModel;

public class WeatherStatePanel extends UiControl {
    /** Action ids, e.g. "currentSettings". */
    public final EventDispatcher<String> onAction = new EventDispatcher<>();
    public final EventDispatcher<Event> onErrorAction = new EventDispatcher<>();
    public boolean showWeatherErrorFeedback;
    private boolean editable;
    private boolean pressed;

    public WeatherStatePanel(WeatherModel weather) {
        interactive = true;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** The error the panel shows; the stand-in loads nothing, so there is none. */
    public RsError getCurrentError() {
        return null;
    }

    /** Drops a press in progress, so its release is no tap. */
    public void cancelPress() {
        pressed = false;
    }

    /** A line of weather text takes this room; the stand-in draws none. */
    @Override
    protected void doLayout() {
        float dp = getStage().getUiManager().dpScale;
        setNaturalSize(96 * dp, 48 * dp);
    }

    @Override
    protected void motion(RsMotionEvent e) {
        super.motion(e);
        if (e.isDown()) {
            pressed = true;
        } else if (e.isUp() && pressed) {
            pressed = false;
            if (editable) {
                onAction.dispatch("currentSettings");
            }
        }
    }
}
