// Stand-in for the GL engine's forecast panel: a moment chosen over a landscape entry's forecast days.
package yo.lib.gl.ui.forecastPanel;

import locations.LandscapeEntry;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class ForecastPanel extends UiControl {
    public int sideMargin;
    private final LandscapeEntry entry;
    private final Moment moment = new Moment();
    private boolean autoSwipeToSelection;
    private int limitedDayCount = -1;

    public ForecastPanel(LandscapeEntry entry) {
        this.entry = entry;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setAutoSwipeToSelection(boolean value) {
        autoSwipeToSelection = value;
    }

    /** Days shown, or -1 for no limit. */
    public void setLimitedDayCount(int count) {
        limitedDayCount = count;
        invalidate();
    }
}
