// Stand-in for the GL engine's time indicator: holds its time label (shows no time).
package yo.lib.gl.ui;

import rs.lib.gl.ui.UiControl;
import rs.lib.mp.time.Moment;

public class TimeIndicator extends UiControl {
    private final TimeLabel timeLabel = new TimeLabel();

    public TimeIndicator(Moment moment) {
        addChild(timeLabel);
    }

    public TimeLabel getTimeLabel() {
        return timeLabel;
    }
}
