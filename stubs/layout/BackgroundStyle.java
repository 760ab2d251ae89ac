// Stand-in for the GL engine's background style: a row of children over a background shape, which is not drawn.
package layout;

public class BackgroundStyle extends RowLayout {
    private int shape;

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setRadius(float radius) {
        paddingLeft = paddingRight = paddingTop = paddingBottom = radius / 2;
    }
}
