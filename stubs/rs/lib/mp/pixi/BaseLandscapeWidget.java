// Stand-in for the GL engine's landscape widget: the container a landscape is shown in, using its stage's UI manager.
package rs.lib.mp.pixi;

import uikit.UiManager;

public class BaseLandscapeWidget extends Container {
    private final Stage stage;

    public BaseLandscapeWidget(Stage stage) {
        this.stage = stage;
    }

    public UiManager getUiManager() {
        return stage.getUiManager();
    }
}
