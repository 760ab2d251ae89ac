// Stand-in for the GL engine's moment: a point in time in a time zone, either live (now) or fixed; reports each change.
package rs.lib.mp.time;

import java.util.Calendar;
import java.util.TimeZone;

import rs.lib.mp.event.ChangeEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

public class Moment {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    private boolean live = true;
    private long timeMs;
    private TimeZone timeZone = TimeZone.getDefault();

    public void assign(Moment other) {
        set(other.live, other.timeMs, other.timeZone);
    }

    /** Live follows the clock; leaving live keeps the current time. */
    public void setLive(boolean live) {
        set(live, live ? timeMs : getTimeMs(), timeZone);
    }

    /** Fixes the moment at timeMs (epoch ms). */
    public void setTimeMs(long timeMs) {
        set(false, timeMs, timeZone);
    }

    public boolean isLive() {
        return live;
    }

    public long getTimeMs() {
        return live ? System.currentTimeMillis() : timeMs;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance(timeZone);
        Calendar at = Calendar.getInstance(timeZone);
        at.setTimeInMillis(getTimeMs());
        return now.get(Calendar.YEAR) == at.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == at.get(Calendar.DAY_OF_YEAR);
    }

    private void set(boolean live, long timeMs, TimeZone timeZone) {
        if (this.live == live && this.timeMs == timeMs && this.timeZone.equals(timeZone)) {
            return;
        }
        this.live = live;
        this.timeMs = timeMs;
        this.timeZone = timeZone;
        onChange.dispatch(new ChangeEvent());
    }
}
