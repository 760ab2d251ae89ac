// Stand-in for the GL engine's touch event of a drag, in stage coordinates.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

public class TouchEvent extends Event {
    private final float touchY;

    public TouchEvent(float touchY) {
        super("touch");
        this.touchY = touchY;
    }

    public float getTouchY() {
        return touchY;
    }
}
