// Stand-in for the GL engine's UI button: the button under another name.
package rs.lib.gl.ui;

public class UiButton extends Button {
}
