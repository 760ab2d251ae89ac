/*
 * Built by StageController during its own field setup: the constructor reads the controller's
 * surface and session, so both must exist before this view is created. The HUD comes from the
 * controller, not from host, and host stays null until it is assigned.
 */
package view;

import app.landscape.hud.LandscapeViewHost;

import rs.lib.mp.pixi.Stage;

import stage.Hud;
import stage.StageController;
import stage.StageModel;
import stage.TimeNavigator;

/**
 * The stage as shown: its GL stage and model, the HUD host (set when the host is created) and the
 * time controls.
 */
public class ForecastView {
    public LandscapeViewHost host;
    public final StageModel model;
    public final TimeNavigator timer;
    private final StageController controller;

    public ForecastView(StageController controller) {
        this.controller = controller;
        model = new StageModel(getStage());
        timer = new TimeNavigator(controller.getSession());
    }

    public Stage getStage() {
        // Goes through the controller on every call and returns the surface renderer's single
        // Stage.
        return controller.getSurface().renderer.getStage();
    }

    public Hud getHud() {
        return controller.getHud();
    }
}
