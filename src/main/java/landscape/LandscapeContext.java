/*
 * Groups what the HUD needs from the shown landscape around one LandscapeViewHost, which serves as
 * both host and view. The weather is not stored but read on each call through the host's
 * controller, session and clock, so it follows the session the host has at that moment. Two
 * dispatchers report option changes and transform changes; the transform one fires only when the
 * value really changes.
 */
package landscape;

import app.dates.RotationModel;
import app.dates.Ticker;
import app.landscape.hud.LandscapeViewHost;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.BaseLandscapeWidget;
import rs.lib.mp.pixi.Stage;

import weather.WeatherModel;

/**
 * The landscape as the HUD sees it: the host view it is shown in, its widget and frame ticker, the
 * weather it shows, its light and whether it is only previewed.
 */
public class LandscapeContext {
    /**
     * Same object as view; both fields are set from the constructor's host.
     */
    public final LandscapeViewHost host;
    /** The view the landscape is drawn in; its onGlTouch fires on each touch. */
    public final LandscapeViewHost view;
    /** The frame ticker; context and ticker are the same object. */
    public final RotationModel context = new RotationModel();
    public final Ticker ticker = context;
    /** True while a landscape is shown on trial; the preview panel offers to keep or cancel it. */
    public boolean previewMode;
    /** Fires a DataEvent whose data is the OptionChange when the landscape's options change. */
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    /**
     * Created once and kept; callers change its light in place.
     */
    public final LightState lightState = new LightState();
    /** Fires with the new value when isLandscapeTransforming() changes. */
    public final EventDispatcher<Event> onLandscapeTransformingChange = new EventDispatcher<>();
    private final BaseLandscapeWidget widget;
    private boolean landscapeTransforming;

    public LandscapeContext(LandscapeViewHost host, Stage stage) {
        this.host = host;
        this.view = host;
        // Built on the given stage and kept for the context's whole life.
        widget = new BaseLandscapeWidget(stage);
    }

    public WeatherModel getWeather() {
        return host.getController().getSession().getClock().weather;
    }

    public BaseLandscapeWidget getWidget() {
        return widget;
    }

    /** True while the user pans or zooms the landscape away from its default view. */
    public boolean isLandscapeTransforming() {
        return landscapeTransforming;
    }

    public void setLandscapeTransforming(boolean value) {
        // Setting the current value again fires nothing.
        if (landscapeTransforming == value) return;
        landscapeTransforming = value;
        // The event holds only its type; listeners read the new value from
        // isLandscapeTransforming().
        onLandscapeTransformingChange.dispatch(new Event("transformingChange"));
    }

    /** The landscape's light level, which the time bar takes its colours from. */
    public static final class LightState {
        public int light;

        public int getLight() {
            return light;
        }
    }
}
