// Stand-in for the GL engine's time bar: a moment the user moves along a location's forecast, with day limit, tomorrow and light settings.
package yo.lib.gl.ui.timeBar;

import location.LocationInfo;
import model.ForecastModel;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class TimeBar extends UiControl {
    private final LocationInfo location;
    private final ForecastModel.Forecast forecast;
    private final Moment moment = new Moment();
    private int limitedDayCount = -1;
    private boolean tomorrowVisible;
    private float minimalHoursToFillScreen;
    private int light;

    public TimeBar(LocationInfo location, ForecastModel.Forecast forecast) {
        this.location = location;
        this.forecast = forecast;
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
        minimalHoursToFillScreen = hours;
        invalidate();
    }

    /** The landscape's light, for the bar's colours. */
    public void setLight(int light) {
        this.light = light;
    }
}
