// Stand-in for the GL engine's layout container: lays its children out with a layout.Layout.
package rs.lib.gl.ui;

import layout.Layout;

public class LayoutContainer extends UiContainer {
    private final Layout layout;

    public LayoutContainer(Layout layout) {
        this.layout = layout;
    }

    public Layout getLayout() {
        return layout;
    }

    @Override
    protected void doLayout() {
        float[] size = layout.arrange(getChildren(), explicitWidth, explicitHeight);
        setNaturalSize(size[0], size[1]);
    }
}
