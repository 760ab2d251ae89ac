// Stand-in for the GL engine's pointer event, in stage coordinates.
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

public class RsMotionEvent extends Event {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;

    private final int action;
    private final float x;
    private final float y;
    private final int pointerButton;

    public RsMotionEvent(int action, float x, float y, int pointerButton) {
        super("motion");
        this.action = action;
        this.x = x;
        this.y = y;
        this.pointerButton = pointerButton;
    }

    public boolean isDown() {
        return action == ACTION_DOWN;
    }

    public boolean isMove() {
        return action == ACTION_MOVE;
    }

    public boolean isUp() {
        return action == ACTION_UP;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPointerButton() {
        return pointerButton;
    }
}
