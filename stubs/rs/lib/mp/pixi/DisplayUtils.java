// Stand-in for the GL engine's display helpers.
package rs.lib.mp.pixi;

public class DisplayUtils {
    public static final DisplayUtils INSTANCE = new DisplayUtils();
    public static final DisplayUtils instance = INSTANCE;

    protected DisplayUtils() {
    }

    /** Height as drawn, with the object's scale. */
    public float measureHeight(DisplayObject object) {
        return object.getHeight() * object.getScaleY();
    }

    public void setSize(DisplayObject object, float width, float height) {
        object.setWidth(width);
        object.setHeight(height);
    }
}
