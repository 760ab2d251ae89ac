// Stand-in for the GL engine's column layout: children stacked top to bottom with a gap.
package layout;

import java.util.List;

import rs.lib.mp.pixi.DisplayObject;

public class ColumnLayout extends Layout {
    @Override
    public float[] arrange(List<DisplayObject> children, float width, float height) {
        List<DisplayObject> items = visible(children);
        float content = 0;
        float widest = 0;
        for (DisplayObject item : items) {
            content += item.getHeight();
            widest = Math.max(widest, item.getWidth());
        }
        content += gap * Math.max(0, items.size() - 1);
        float inner = Float.isNaN(width) ? widest : width - paddingLeft - paddingRight;
        float y = paddingTop + offset(verticalAlign, height - paddingTop - paddingBottom - content);
        for (DisplayObject item : items) {
            item.setX(paddingLeft + offset(align, inner - item.getWidth()));
            item.setY(y);
            y += item.getHeight() + gap;
        }
        return new float[]{paddingLeft + widest + paddingRight, paddingTop + content + paddingBottom};
    }
}
