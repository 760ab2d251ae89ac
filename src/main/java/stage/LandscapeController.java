/*
 * Holds the HUD, which is created together with the stage controller, and a view host field that
 * stays null until it is assigned from outside.
 */
package stage;

import app.landscape.hud.LandscapeViewHost;

/** The landscape side of the screen: the HUD host view (set when it is created) and its HUD. */
public class LandscapeController {
    public final Hud hud;
    public LandscapeViewHost viewHost;

    public LandscapeController(StageController controller) {
        hud = new Hud(controller);
    }
}
