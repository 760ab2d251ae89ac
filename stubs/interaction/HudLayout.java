// Stand-in for the GL engine's HUD gesture hook: reports each touch that ends on the attached control.
package interaction;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.RsMotionEvent;

public class HudLayout {
    public interface Listener {
        void onGesture(InteractionEvent e);
    }

    private DisplayObject target;
    private EventListener<RsMotionEvent> motionListener;

    public void attach(DisplayObject target, Listener listener) {
        dispose();
        this.target = target;
        motionListener = e -> {
            if (e.isUp()) {
                listener.onGesture(new InteractionEvent(target));
            }
        };
        target.onMotion.add(motionListener);
    }

    public void dispose() {
        if (target != null) {
            target.onMotion.remove(motionListener);
            target = null;
        }
    }
}
