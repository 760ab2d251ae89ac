// Stand-in for the GL engine's layout box: a row of children with layout parameters for its holder.
package rs.lib.gl.ui;

import layout.LayoutParams;
import layout.RowLayout;

public class LayoutBox extends LayoutContainer {
    public final LayoutParams params;

    public LayoutBox(LayoutParams params) {
        super(new RowLayout());
        this.params = params;
    }
}
