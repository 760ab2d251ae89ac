/*
 * Base for HUD controls that need the landscape host. Subclasses receive the host once at
 * construction, and InfoPanel marks them as items of the info flow.
 */
package app.landscape.hud;

import rs.lib.gl.ui.UiControl;

import yo.lib.gl.stage.LandscapeHost;

/** A HUD widget bound to the landscape host, shown as an item of the info flow. */
public abstract class BaseLandscapeWidget extends UiControl implements InfoPanel {
    protected final LandscapeHost landscape;

    protected BaseLandscapeWidget(LandscapeHost landscape) {
        this.landscape = landscape;
    }
}
