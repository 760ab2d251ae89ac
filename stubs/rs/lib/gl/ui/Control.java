// Stand-in for the GL engine's control base: a display container that UI controls extend.
package rs.lib.gl.ui;

import rs.lib.mp.pixi.Container;

public class Control extends Container {
}
