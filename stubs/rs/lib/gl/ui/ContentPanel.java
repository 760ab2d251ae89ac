// Stand-in for the GL engine's content panel: the content box under another name.
package rs.lib.gl.ui;

public class ContentPanel extends ContentBox {
    public ContentPanel(UiControl content) {
        super(content);
    }
}
