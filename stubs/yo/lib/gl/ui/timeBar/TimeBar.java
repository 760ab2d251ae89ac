// Stand-in for the GL engine's time bar: its moment, day limit and tomorrow setting (draws no forecast).
package yo.lib.gl.ui.timeBar;

import location.LocationInfo;
import model.ForecastModel;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class TimeBar extends UiControl {
    private final Moment moment = new Moment();
    private int limitedDayCount = -1;
    private boolean tomorrowVisible;

    public TimeBar(LocationInfo location, ForecastModel.Forecast forecast) {
    }

    public Moment getMoment() {
        return moment;
    }

    /** Days shown, or -1 for no limit. */
    public void setLimitedDayCount(int count) {
        limitedDayCount = count;
        invalidate();
    }

    public void setTomrrowVisible(boolean visible) {
        tomorrowVisible = visible;
        invalidate();
    }

    public void setMinimalHoursToFillScreen(float hours) {
    }

    /** The landscape's light, for the bar's colours. */
    public void setLight(int light) {
    }
}
