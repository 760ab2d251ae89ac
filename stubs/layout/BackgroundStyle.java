// Stand-in for the GL engine's background style: a row of children over a background shape, which is not drawn.
package layout;

public class BackgroundStyle extends RowLayout {
    public void setShape(int shape) {
    }

    public void setRadius(float radius) {
        paddingLeft = paddingRight = paddingTop = paddingBottom = radius / 2;
    }
}
