// Stand-in for the GL engine's interaction event: names the display object a touch landed on (null for none).
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

public class InteractionEvent extends Event {
    public final DisplayObject target;

    public InteractionEvent(DisplayObject target) {
        super("interaction");
        this.target = target;
    }
}
