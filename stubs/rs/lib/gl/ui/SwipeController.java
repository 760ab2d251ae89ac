// Stand-in for the GL engine's swipe controller: drags an offset along one axis between evenly spaced states, and animates to the nearest one on release.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.RsMotionEvent;
import tween.Tween;
import tween.TweenListener;

public class SwipeController {
    private static final float TOUCH_SLOP = 8;

    public final EventDispatcher<Event> onStart = new EventDispatcher<>();
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();
    public final EventDispatcher<Event> onFinish = new EventDispatcher<>();
    public final EventDispatcher<Event> onStateChange = new EventDispatcher<>();
    /** Fires when a touch turns into a drag. */
    public final EventDispatcher<Event> onSwipe = new EventDispatcher<>();
    /** Lets a drag go past the first and last states. */
    public boolean bounceEnabled = true;
    private int axis;
    private int direction = 1;
    private int stateCount = 2;
    private int state;
    private float swipeDistance = 100;
    private float startOffset;
    private float endOffset;
    private float offset;
    private UiControl target;
    private final EventListener<RsMotionEvent> motionListener = this::onMotion;
    private boolean down;
    private boolean dragging;
    private float downPosition;
    private float downOffset;
    private float from;
    private float to;
    private int targetState = -1;
    private final Tween animation = new Tween() {
        @Override
        protected void update(float t) {
            setOffset(from + (to - from) * (1 - (1 - t) * (1 - t)));
        }
    };

    public SwipeController() {
        animation.addListener(new TweenListener() {
            @Override
            public void onComplete(Tween tween) {
                finish();
            }
        });
    }

    /** 0 swipes along x, 1 along y. */
    public void setAxis(int axis) {
        this.axis = axis;
    }

    /** 1: later states lie at smaller offsets (up or left); -1: at larger ones. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStateCount(int stateCount) {
        this.stateCount = stateCount;
    }

    public float getSwipeDistance() {
        return swipeDistance;
    }

    public void setSwipeDistance(float swipeDistance) {
        this.swipeDistance = swipeDistance;
    }

    /** Offset of the first state. */
    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    /** Extra travel past the last state. */
    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
        onChange.dispatch(new Event("change"));
    }

    public int getState() {
        return state;
    }

    /** Puts the offset at a state's place at once, with no events. */
    public void setState(int state) {
        this.state = state;
        update();
    }

    /** Puts the offset back at the current state's place. */
    public void update() {
        setOffset(stateOffset(state));
    }

    public void animateToState(int newState) {
        animate(stateOffset(newState), newState, false);
    }

    /** Animates to an offset without changing the state. */
    public void animateToOffset(float newOffset) {
        animate(newOffset, -1, false);
    }

    /** Takes swipes from the target's pointer events. */
    public void attach(UiControl target) {
        detach();
        this.target = target;
        target.onMotion.add(motionListener);
    }

    public void detach() {
        if (target != null) {
            target.onMotion.remove(motionListener);
            target = null;
        }
    }

    private float stateOffset(int s) {
        return startOffset - direction * s * swipeDistance;
    }

    private void animate(float newOffset, int newState, boolean tap) {
        onStart.dispatch(new SwipeEvent(tap));
        from = offset;
        to = newOffset;
        targetState = newState;
        animation.start();
    }

    private void finish() {
        if (targetState >= 0 && targetState != state) {
            state = targetState;
            onStateChange.dispatch(new Event("stateChange"));
        }
        onFinish.dispatch(new Event("finish"));
    }

    private void onMotion(RsMotionEvent e) {
        float position = axis == 1 ? e.getY() : e.getX();
        if (e.isDown()) {
            animation.stop();
            down = true;
            dragging = false;
            downPosition = position;
            downOffset = offset;
        } else if (down && e.isMove()) {
            float delta = position - downPosition;
            if (!dragging && Math.abs(delta) < TOUCH_SLOP) {
                return;
            }
            if (!dragging) {
                dragging = true;
                onSwipe.dispatch(new SwipeEvent(false));
                onStart.dispatch(new SwipeEvent(false));
            }
            float value = downOffset + delta;
            if (!bounceEnabled) {
                float first = stateOffset(0);
                float last = stateOffset(stateCount - 1) - direction * endOffset;
                value = Math.max(Math.min(first, last), Math.min(Math.max(first, last), value));
            }
            setOffset(value);
        } else if (down && e.isUp()) {
            down = false;
            if (dragging) {
                dragging = false;
                int nearest = Math.round((startOffset - offset) / (direction * swipeDistance));
                nearest = Math.max(0, Math.min(stateCount - 1, nearest));
                from = offset;
                to = stateOffset(nearest);
                targetState = nearest;
                animation.start();
            } else {
                int next = (state + 1) % stateCount;
                animate(stateOffset(next), next, true);
            }
        }
    }
}
