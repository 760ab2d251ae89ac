// Stand-in for the GL engine's content control: the content box under another name.
package rs.lib.gl.ui;

public class ContentControl extends ContentBox {
    public ContentControl(UiControl content) {
        super(content);
    }
}
