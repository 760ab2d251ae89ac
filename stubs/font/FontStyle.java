// Stand-in for the GL engine's font style: a font size in pixels and its line height.
package font;

public class FontStyle {
    private final float size;

    public FontStyle(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    public int getLineHeight() {
        return Math.round(size * 1.25f);
    }
}
