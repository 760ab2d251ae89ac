// Stand-in for the GL engine's time label: keeps whether the date shows and the column animates.
package yo.lib.gl.ui;

import rs.lib.gl.ui.UiControl;

public class TimeLabel extends UiControl {
    private boolean dateVisible;
    private boolean animateColumn;

    public void setDateVisible(boolean visible) {
        dateVisible = visible;
        invalidate();
    }

    public void setAnimateColumn(boolean animate) {
        animateColumn = animate;
    }
}
