// Stand-in for the GL engine's swipe event: the start of a swipe, or of a tap's move to the next state.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;

public class SwipeEvent extends Event {
    public final boolean isTap;

    public SwipeEvent(boolean isTap) {
        super("swipe");
        this.isTap = isTap;
    }
}
