// Stand-in for the GL engine's time indicator: shows a moment through its time label.
package yo.lib.gl.ui;

import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class TimeIndicator extends UiControl {
    private final Moment moment;
    private final TimeLabel timeLabel = new TimeLabel();

    public TimeIndicator(Moment moment) {
        this.moment = moment;
        addChild(timeLabel);
    }

    public TimeLabel getTimeLabel() {
        return timeLabel;
    }
}
