// Stand-in for the GL engine's forecast panel: its chosen moment and day limit (draws no forecast).
package yo.lib.gl.ui.forecastPanel;

import locations.LandscapeEntry;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class ForecastPanel extends UiControl {
    public int sideMargin;
    private final Moment moment = new Moment();
    private int limitedDayCount = -1;

    public ForecastPanel(LandscapeEntry entry) {
    }

    public Moment getMoment() {
        return moment;
    }

    public void setAutoSwipeToSelection(boolean value) {
    }

    /** Days shown, or -1 for no limit. */
    public void setLimitedDayCount(int count) {
        limitedDayCount = count;
        invalidate();
    }
}
