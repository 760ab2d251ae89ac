// Stand-in for the GL engine's HUD element set: the temperature indicator and the inspector with its folder.
package hud;

import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.inspector.Inspector;
import yo.lib.gl.ui.inspector.InspectorFolder;

public class HudElements {
    private final TemperatureIndicator temperatureIndicator = new TemperatureIndicator();
    private final Inspector inspector = new Inspector();
    private final InspectorFolder inspectorFolder = new InspectorFolder();

    public TemperatureIndicator getTemperatureIndicator() {
        return temperatureIndicator;
    }

    public Inspector getInspector() {
        return inspector;
    }

    public InspectorFolder getInspectorFolder() {
        return inspectorFolder;
    }
}
