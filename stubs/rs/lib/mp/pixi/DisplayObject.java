// Stand-in for the GL engine's display object: keeps transform, size, colour, visibility and place in the tree; draws nothing.
package rs.lib.mp.pixi;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.thread.ThreadController;

public class DisplayObject {
    private static final ThreadController THREAD = new ThreadController();

    public String name;
    public Container parent;
    /** Pointer events the stage delivers to this object (see {@link Stage#dispatchMotion}). */
    public final EventDispatcher<RsMotionEvent> onMotion = new EventDispatcher<>();
    protected float width;
    protected float height;
    protected boolean interactive;
    private float x;
    private float y;
    private float pivotX;
    private float pivotY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private float alpha = 1;
    private boolean visible = true;
    private int color = 0xffffff;
    private Stage stage;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** Rotation in radians about the pivot. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** A colour matrix over the colour, for drawing only: not kept. */
    public void setColorTransform(float[] transform) {
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public Stage getStage() {
        return stage;
    }

    /** Every engine thread is the Android main looper here. */
    public ThreadController getThreadController() {
        return THREAD;
    }

    /** Whether the local point lies within this object's bounds. */
    public boolean hitTest(float x, float y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    public Point localToGlobal(Point in, Point out) {
        float px = (in.x - pivotX) * scaleX;
        float py = (in.y - pivotY) * scaleY;
        double c = Math.cos(rotation);
        double s = Math.sin(rotation);
        out.x = (float) (px * c - py * s) + x;
        out.y = (float) (px * s + py * c) + y;
        return parent != null ? parent.localToGlobal(out, out) : out;
    }

    public Point globalToLocal(Point in, Point out) {
        if (parent != null) {
            parent.globalToLocal(in, out);
        } else {
            out.x = in.x;
            out.y = in.y;
        }
        float dx = out.x - x;
        float dy = out.y - y;
        double c = Math.cos(rotation);
        double s = Math.sin(rotation);
        out.x = (float) (dx * c + dy * s) / scaleX + pivotX;
        out.y = (float) (-dx * s + dy * c) / scaleY + pivotY;
        return out;
    }

    /** Runs pending layout; plain display objects have none. */
    public void validate() {
    }

    /** Moves this object onto a stage or off it (null); the removal hooks run while the old stage is still set. */
    protected void attachStage(Stage s) {
        if (stage == s) {
            return;
        }
        if (stage != null) {
            stageRemoved();
        }
        stage = s;
        if (s != null) {
            stageAdded();
        }
    }

    protected void stageAdded() {
    }

    protected void stageRemoved() {
    }

    /** Receives a pointer event from the stage. */
    protected void motion(RsMotionEvent e) {
        onMotion.dispatch(e);
    }
}
