// Stand-in for the GL engine's temperature indicator: a control the user taps (it shows no temperature).
package yo.lib.gl.ui;

import rs.lib.gl.ui.Button;

public class TemperatureIndicator extends Button {
}
