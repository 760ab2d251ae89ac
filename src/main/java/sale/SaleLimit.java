/*
 * Reads the count from remote settings on each call; only a positive count limits, so 0 and -1
 * both mean no limit.
 */
package sale;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import settings.RemoteSettings;

/** The forecast day limit the remote configuration may set ("limited_day_count"; -1 = none). */
public class SaleLimit {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();

    public boolean isLimited() {
        return getDayCount() > 0;
    }

    public int getDayCount() {
        return (int) RemoteSettings.getLong("limited_day_count");
    }
}
