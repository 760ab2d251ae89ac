// Stand-in for the GL engine's UI container: a control that can fade to a target alpha.
package rs.lib.gl.ui;

import tween.ActiveTween;

public class UiContainer extends UiControl {
    private ActiveTween fade;

    /** Fades the alpha to the given value over the main looper's frames. */
    public void setTargetAlpha(float alpha) {
        if (fade == null) {
            fade = new ActiveTween(this);
        }
        fade.setTargetAlpha(alpha);
        fade.start();
    }
}
