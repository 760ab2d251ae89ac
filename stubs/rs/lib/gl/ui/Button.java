// Stand-in for the GL engine's button: an icon and a text label over a skin; a tap released over it fires onClick.
package rs.lib.gl.ui;

import font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.Texture;
import text.TextField;

public class Button extends ContentBox {
    public static final int ICON_ALIGN_LEFT = 1;
    public static final int ICON_ALIGN_TOP = 2;

    /** One click event under its three names. */
    public final EventDispatcher<Event> onClick = new EventDispatcher<>();
    public final EventDispatcher<Event> onAction = onClick;
    public final EventDispatcher<Event> onTap = onClick;
    public FontStyle fontStyle;
    public boolean iconOnly;
    public boolean useDefaultSkin = true;
    public boolean primary;
    public boolean captureTouch;
    /** Smallest area that takes touches, centred on the button. */
    public float minTouchWidth;
    public float minTouchHeight;
    private final TextField label = new TextField(new FontStyle(16));
    private Sprite icon;
    private int iconAlign = ICON_ALIGN_LEFT;
    private float iconSpacing;
    private float startPadding;
    private float endPadding;
    private float minWidth;
    private float minHeight;
    private boolean enabled = true;
    private String alphaKey;

    public Button() {
        super(null);
        interactive = true;
        addChild(label);
    }

    public TextField getLabel() {
        return label;
    }

    public TextField requireLabel() {
        return label;
    }

    public TextField getTitleLabel() {
        return label;
    }

    public TextField getTextField() {
        return label;
    }

    public TextField getLabelBox() {
        return label;
    }

    public void setText(String text) {
        label.setText(text);
        invalidate();
    }

    public void setLabelText(String text) {
        setText(text);
    }

    public Sprite getIcon() {
        return icon;
    }

    public void setIcon(Sprite icon) {
        if (this.icon != null) {
            removeChild(this.icon);
        }
        this.icon = icon;
        if (icon != null) {
            addChild(icon);
        }
    }

    public void setIcon(Texture texture) {
        setIcon(new Sprite(texture));
    }

    public void setIconAlign(int align) {
        iconAlign = align;
        invalidate();
    }

    public void setIconSpacing(float spacing) {
        iconSpacing = spacing;
        invalidate();
    }

    public void setIconGap(float gap) {
        setIconSpacing(gap);
    }

    public Sprite getBackground() {
        return getDefaultSkin();
    }

    /** Press and hover effects are drawing only: not kept. */
    public void setPressEffect(String effect) {
    }

    public void setPressedEffect(String effect) {
        setPressEffect(effect);
    }

    public void setTintEffect(String effect) {
    }

    public void setHoverEffect(String effect) {
        setTintEffect(effect);
    }

    /** The style key whose value the icon's alpha follows. */
    public void setAlphaKey(String key) {
        alphaKey = key;
        invalidate();
    }

    public void setStyleKey(String key) {
        setAlphaKey(key);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
        invalidate();
    }

    public float getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
        invalidate();
    }

    public void setStartPadding(float padding) {
        startPadding = padding;
        invalidate();
    }

    public void setEndPadding(float padding) {
        endPadding = padding;
        invalidate();
    }

    /** Runs on a click; fires onClick. */
    protected void doAction() {
        onClick.dispatch(new Event("action"));
    }

    @Override
    public boolean hitTest(float x, float y) {
        float dx = Math.max(0, minTouchWidth - getWidth()) / 2;
        float dy = Math.max(0, minTouchHeight - getHeight()) / 2;
        return x >= -dx && y >= -dy && x < getWidth() + dx && y < getHeight() + dy;
    }

    @Override
    protected void motion(RsMotionEvent e) {
        super.motion(e);
        if (!enabled) {
            return;
        }
        if (e.isDown()) {
            setPressed(true);
        } else if (e.isMove()) {
            setPressed(isHit());
        } else if (e.isUp()) {
            boolean click = isPressed() && isHit();
            setPressed(false);
            if (click) {
                doAction();
            }
        }
    }

    /** Icon and label side by side (or icon above) in the middle, between the paddings. */
    @Override
    protected void doLayout() {
        if (fontStyle != null) {
            label.setFontStyle(fontStyle);
        }
        label.setVisible(!iconOnly);
        getDefaultSkin().setVisible(useDefaultSkin);
        boolean top = iconAlign == ICON_ALIGN_TOP;
        float iw = icon == null ? 0 : icon.getWidth();
        float ih = icon == null ? 0 : icon.getHeight();
        float lw = iconOnly ? 0 : label.getWidth();
        float lh = iconOnly ? 0 : label.getHeight();
        float gap = icon != null && lw > 0 ? iconSpacing : 0;
        float cw = top ? Math.max(iw, lw) : iw + gap + lw;
        float ch = top ? ih + gap + lh : Math.max(ih, lh);
        setNaturalSize(Math.max(minWidth, startPadding + cw + endPadding), Math.max(minHeight, ch));
        float x = startPadding + (getWidth() - startPadding - endPadding - cw) / 2;
        float y = (getHeight() - ch) / 2;
        if (icon != null) {
            icon.setX(top ? x + (cw - iw) / 2 : x);
            icon.setY(top ? y : y + (ch - ih) / 2);
            if (alphaKey != null && getStage() != null) {
                icon.setAlpha(getStage().getUiManager().getFloat(alphaKey));
            }
        }
        label.setX(top ? x + (cw - lw) / 2 : x + iw + gap);
        label.setY(top ? y + ih + gap : y + (ch - lh) / 2);
        doContentLayout();
    }
}
