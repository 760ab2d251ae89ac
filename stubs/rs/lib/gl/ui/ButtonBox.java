// Stand-in for the GL engine's button box: a content box holding one button.
package rs.lib.gl.ui;

public class ButtonBox extends ContentBox {
    public ButtonBox(Button button) {
        super(button);
    }
}
