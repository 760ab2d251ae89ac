/*
 * Gives the guides and the header one entry point to the stage's HUD. Each getter walks from the
 * StageController to its landscape controller's view host at call time, so the view host must be
 * set before any of them is used. The swipe tutorial controller and the inspector host are created
 * on first request and then reused.
 */
package stage;

import app.guide.HudSwipeTutorialController;
import app.guide.InspectorHost;
import app.landscape.hud.AlarmPrompt;
import app.landscape.hud.HeaderController;
import app.landscape.hud.LandscapeViewHost;

/** The stage's HUD as the guides and the header see it; its controls live on the view host. */
public class Hud {
    private final StageController controller;
    private HudSwipeTutorialController swipeController;
    private InspectorHost inspectorHost;

    public Hud(StageController controller) {
        this.controller = controller;
    }

    public LandscapeViewHost getLandscapeView() {
        // Read on every call rather than cached, so it follows a view host that is set later;
        // while it is null, the getters chained on it throw NullPointerException.
        return controller.getLandscapeController().viewHost;
    }

    public HeaderController getHeaderController() {
        return getLandscapeView().getHeaderController();
    }

    public AlarmPrompt getAlarmPrompt() {
        return getLandscapeView().getAlarmPrompt();
    }

    /** True while a prompt is shown over the HUD. */
    public boolean isShown() {
        // Only the alarm prompt is checked; no other prompt affects the result.
        return getAlarmPrompt().isShown();
    }

    public boolean getReadConflict() {
        return getLandscapeView().getHudReadConflict();
    }

    /** The HUD item shown; this HUD has only its main item, 0. */
    public int getSelectedItem() {
        return 0;
    }

    public HudSwipeTutorialController getSwipeController() {
        if (swipeController == null) {
            swipeController = new HudSwipeTutorialController(controller);
        }
        return swipeController;
    }

    public InspectorHost getInspectorHost() {
        if (inspectorHost == null) {
            // Built once from the inspector folder that exists at the first call; replacing the
            // view host later does not rebuild it.
            inspectorHost = new InspectorHost(getLandscapeView().getHudElements().getInspectorFolder());
        }
        return inspectorHost;
    }
}
