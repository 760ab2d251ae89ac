// Stand-in for the GL engine's row layout: children side by side with a gap.
package layout;

import java.util.List;

import rs.lib.mp.pixi.DisplayObject;

public class RowLayout extends Layout {
    @Override
    public float[] arrange(List<DisplayObject> children, float width, float height) {
        List<DisplayObject> items = visible(children);
        float content = 0;
        float tallest = 0;
        for (DisplayObject item : items) {
            content += item.getWidth();
            tallest = Math.max(tallest, item.getHeight());
        }
        content += gap * Math.max(0, items.size() - 1);
        float inner = Float.isNaN(height) ? tallest : height - paddingTop - paddingBottom;
        float x = paddingLeft + offset(align, width - paddingLeft - paddingRight - content);
        for (DisplayObject item : items) {
            item.setX(x);
            item.setY(paddingTop + offset(verticalAlign, inner - item.getHeight()));
            x += item.getWidth() + gap;
        }
        return new float[]{paddingLeft + content + paddingRight, paddingTop + tallest + paddingBottom};
    }
}
