// Stand-in for the GL engine's landscape touch controller: turns vertical drags on its target into swipe start, progress and end events.
package yo.lib.gl.stage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.TouchEvent;

public class LandscapeHostTouchController {
    private static final float TOUCH_SLOP = 8;

    public final EventDispatcher<Event> onVerticalSwipeStart = new EventDispatcher<>();
    public final EventDispatcher<Event> onVerticalSwipeProgress = new EventDispatcher<>();
    public final EventDispatcher<Event> onVerticalSwipeEnd = new EventDispatcher<>();
    private final Point dragTouchPoint = new Point();
    private final EventListener<RsMotionEvent> motionListener = this::onMotion;
    private boolean down;
    private boolean verticalDragged;

    /** Takes drags from the target's pointer events. */
    public void attach(DisplayObject target) {
        target.onMotion.add(motionListener);
    }

    /** Where the current touch went down, in stage coordinates. */
    public Point getDragTouchPoint() {
        return dragTouchPoint;
    }

    public boolean isVerticalDragged() {
        return verticalDragged;
    }

    private void onMotion(RsMotionEvent e) {
        if (e.isDown()) {
            down = true;
            dragTouchPoint.x = e.getX();
            dragTouchPoint.y = e.getY();
            return;
        }
        if (!down) {
            return;
        }
        float dx = e.getX() - dragTouchPoint.x;
        float dy = e.getY() - dragTouchPoint.y;
        if (e.isMove()) {
            if (!verticalDragged && Math.abs(dy) > TOUCH_SLOP && Math.abs(dy) > Math.abs(dx)) {
                verticalDragged = true;
                onVerticalSwipeStart.dispatch(new TouchEvent(e.getY()));
            }
            if (verticalDragged) {
                onVerticalSwipeProgress.dispatch(new TouchEvent(e.getY()));
            }
        } else if (e.isUp()) {
            down = false;
            if (verticalDragged) {
                verticalDragged = false;
                onVerticalSwipeEnd.dispatch(new TouchEvent(e.getY()));
            }
        }
    }
}
