// Stand-in for the GL engine's UI theme: the font styles of a stage.
package uikit;

import font.FontStyle;

public class UiStyles {
    private final FontStyle smallFontStyle;
    private final FontStyle mediumFontStyle;

    public UiStyles(float dpScale) {
        smallFontStyle = new FontStyle(14 * dpScale);
        mediumFontStyle = new FontStyle(18 * dpScale);
    }

    public FontStyle getSmallFontStyle() {
        return smallFontStyle;
    }

    public FontStyle getMediumFontStyle() {
        return mediumFontStyle;
    }
}
