// Stand-in for the GL engine's landscape host: the stage that shows the selected landscape, and its switches.
package yo.lib.gl.stage;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.Stage;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

public class LandscapeHost {
    public final EventDispatcher<Event> onLandscapeSwitch = new EventDispatcher<>();
    private final Stage stage;
    private Landscape landscape;
    private boolean playing = true;

    public LandscapeHost(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    /** Null until the first selectLandscape. */
    public Landscape getLandscape() {
        return landscape;
    }

    /** Shows the landscape, starts loading its content and reports the switch with a LandscapeChangeEvent. */
    public void selectLandscape(String id) {
        LandscapeInfo info = LandscapeInfoCollection.get(id);
        Landscape old = landscape;
        landscape = new Landscape(stage, info != null ? info : new LandscapeInfo(id));
        onLandscapeSwitch.dispatch(new LandscapeChangeEvent(old, landscape));
        landscape.getContentTask().start();
    }

    /** Whether the landscape's animation runs. */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
