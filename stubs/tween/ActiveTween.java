// Stand-in for the GL engine's property tween: eases a display object's x, y and alpha to their targets.
package tween;

import rs.lib.mp.pixi.DisplayObject;

public class ActiveTween extends Tween {
    private final DisplayObject target;
    private float targetX = Float.NaN;
    private float targetY = Float.NaN;
    private float targetAlpha = Float.NaN;
    private float fromX;
    private float fromY;
    private float fromAlpha;

    public ActiveTween(DisplayObject target) {
        this.target = target;
    }

    public void setTarget(float x) {
        targetX = x;
    }

    public void setTargetValue(float x) {
        targetX = x;
    }

    public void setTargetY(float y) {
        targetY = y;
    }

    public void setTargetAlpha(float alpha) {
        targetAlpha = alpha;
    }

    @Override
    protected void begin() {
        fromX = target.getX();
        fromY = target.getY();
        fromAlpha = target.getAlpha();
    }

    @Override
    protected void update(float t) {
        float e = 1 - (1 - t) * (1 - t);
        if (!Float.isNaN(targetX)) {
            target.setX(fromX + (targetX - fromX) * e);
        }
        if (!Float.isNaN(targetY)) {
            target.setY(fromY + (targetY - fromY) * e);
        }
        if (!Float.isNaN(targetAlpha)) {
            target.setAlpha(fromAlpha + (targetAlpha - fromAlpha) * e);
        }
    }
}
