// Stand-in for the GL engine's weather inspector control (shows nothing).
package yo.lib.gl.ui.inspector;

import rs.lib.gl.ui.UiControl;

public class Inspector extends UiControl {
}
