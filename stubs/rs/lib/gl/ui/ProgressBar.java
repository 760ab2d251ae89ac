// Stand-in for the GL engine's progress bar: a background and a bar whose width follows the progress (0..100).
package rs.lib.gl.ui;

import rs.lib.mp.pixi.Sprite;

public class ProgressBar extends UiControl {
    private final Sprite background = new Sprite(null);
    private final Sprite bar = new Sprite(null);
    private float progress;

    public ProgressBar() {
        addChild(background);
        addChild(bar);
    }

    public void setBarColor(int color) {
        bar.setColor(color);
    }

    public void setBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setBarAlpha(float alpha) {
        bar.setAlpha(alpha);
    }

    public void setBackgroundAlpha(float alpha) {
        background.setAlpha(alpha);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void doLayout() {
        background.setWidth(getWidth());
        background.setHeight(getHeight());
        bar.setWidth(getWidth() * Math.max(0, Math.min(100, progress)) / 100);
        bar.setHeight(getHeight());
    }
}
