/*
 * A header control whose content is a non-interactive button showing the translated "Weather
 * forecast" title in the theme's medium font.
 */
package app.landscape.hud;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ContentControl;

import font.FontStyle;

import i18n.Translations;

/**
 * Weather forecast panel header showing the panel title
 */
public class WeatherForecastHeader extends ContentControl {
    public WeatherForecastHeader () {
        // The content must exist for the super call, so a static helper creates it.
        super(createContent());
    }

    private static Button createContent () {
        return new Button();
    }

    @Override
    protected void doAdded () {
        // The font style comes from the stage's theme, so styling waits until the control is
        // added.
        FontStyle fontStyle = getStage().getUiManager().getTheme().getMediumFontStyle();
        Button label = (Button) this.getContent();
        label.fontStyle = fontStyle;
        label.getTitleLabel().setText(Translations.translate("Weather forecast"));
        label.setInteractive(false);
        label.apply();
    }
}
