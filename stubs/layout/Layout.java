// Stand-in for the GL engine's layout: places a container's visible children and measures them.
package layout;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.pixi.DisplayObject;

public abstract class Layout {
    protected float gap;
    protected float paddingLeft;
    protected float paddingRight;
    protected float paddingTop;
    protected float paddingBottom;
    /** Horizontal and vertical alignment: 0 or 1 start, 3 end, any other value (2, 5) centre. */
    protected int align;
    protected int verticalAlign;

    public void setGap(float gap) {
        this.gap = gap;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * Places the visible children within width by height (NaN where the container has no set
     * size) and returns the size they need, padding included, as {width, height}.
     */
    public abstract float[] arrange(List<DisplayObject> children, float width, float height);

    protected static List<DisplayObject> visible(List<DisplayObject> children) {
        List<DisplayObject> result = new ArrayList<>();
        for (DisplayObject child : children) {
            if (child.isVisible()) {
                child.validate();
                result.add(child);
            }
        }
        return result;
    }

    /** Offset of an item in free space for the given alignment. */
    protected static float offset(int align, float free) {
        if (Float.isNaN(free) || align == 0 || align == 1) {
            return 0;
        }
        return align == 3 ? free : free / 2;
    }
}
