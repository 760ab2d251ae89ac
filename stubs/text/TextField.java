// Stand-in for the GL engine's text field: keeps text, font and wrap limits, measuring each character as half the font size wide.
package text;

import font.FontStyle;
import rs.lib.mp.pixi.DisplayObject;

public class TextField extends DisplayObject {
    private FontStyle font;
    private String text = "";
    private float maxWidth = Float.NaN;
    private int maxLines;

    public TextField(FontStyle font) {
        this.font = font;
        measure();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        measure();
    }

    public FontStyle getFont() {
        return font;
    }

    public void setFontStyle(FontStyle font) {
        this.font = font;
        measure();
    }

    /** Width to wrap at; NaN for none. */
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        measure();
    }

    /** Most lines shown when wrapping; 0 for no limit. */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        measure();
    }

    private void measure() {
        int lines = 0;
        float widest = 0;
        for (String line : text.split("\n", -1)) {
            float w = line.length() * font.getSize() * 0.5f;
            int n = 1;
            if (maxWidth > 0 && w > maxWidth) {
                n = (int) Math.ceil(w / maxWidth);
                w = maxWidth;
            }
            lines += n;
            widest = Math.max(widest, w);
        }
        if (maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        width = widest;
        height = lines * font.getLineHeight();
    }
}
