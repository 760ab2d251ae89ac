// Stand-in for the GL engine's landscape switch event.
package yo.lib.gl.stage;

import rs.lib.mp.event.Event;
import yo.lib.mp.gl.landscape.core.Landscape;

public class LandscapeChangeEvent extends Event {
    public final Landscape oldLandscape;
    public final Landscape newLandscape;

    public LandscapeChangeEvent(Landscape oldLandscape, Landscape newLandscape) {
        super("landscapeSwitch");
        this.oldLandscape = oldLandscape;
        this.newLandscape = newLandscape;
    }
}
