/*
 * Bundles a moment, a weather model and a change dispatcher that listeners subscribe to.
 */
package clock;

import rs.lib.mp.event.ChangeEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;
import weather.WeatherModel;

/** The landscape clock: its moment, the weather at that moment, and onChange when the moment moves. */
public class ClockState {
    public final Moment moment = new Moment();
    public final EventDispatcher<ChangeEvent> onChange = new EventDispatcher<>();
    public final WeatherModel weather = new WeatherModel();

    public ClockState() {
        // Every change of the moment is forwarded as a new ChangeEvent on onChange; changes to
        // weather are not forwarded.
        moment.onChange.add((EventListener<Event>) e -> onChange.dispatch(new ChangeEvent()));
    }
}
