// Stand-in for the GL engine's temperature indicator control (shows nothing).
package yo.lib.gl.ui;

import rs.lib.gl.ui.UiControl;

public class TemperatureIndicator extends UiControl {
}
