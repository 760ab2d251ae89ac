// Stand-in for the GL engine's button skin: the background behind a button, keeping its colour, highlight, press and badge state.
package rs.lib.gl.ui;

import rs.lib.mp.pixi.Sprite;

public class ButtonSkin extends Sprite {
    private boolean highlighted;
    private boolean pressed;
    private boolean badgeVisible;

    public ButtonSkin() {
        super(null);
    }

    /** Alpha as 0..255. */
    public void setAlpha(int alpha) {
        setAlpha(alpha / 255f);
    }

    public void highlight() {
        highlighted = true;
    }

    public void startHighlight() {
        highlight();
    }

    public void unhighlight() {
        highlighted = false;
    }

    public void stopHighlight() {
        unhighlight();
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void showBadge() {
        badgeVisible = true;
    }

    public void hideBadge() {
        badgeVisible = false;
    }

    public boolean isBadgeVisible() {
        return badgeVisible;
    }
}
