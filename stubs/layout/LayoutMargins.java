// Stand-in for the GL engine's margin layout: a column with the same margin on every side.
package layout;

public class LayoutMargins extends ColumnLayout {
    /** The horizontal alignment of the column's children (see {@link Layout}). */
    public void setMode(int mode) {
        setAlign(mode);
    }

    public void setSize(float size) {
        paddingLeft = paddingRight = paddingTop = paddingBottom = size;
    }
}
