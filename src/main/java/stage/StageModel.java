/*
 * Wraps the stage in a LandscapeHost and exposes the host's landscape through an inner
 * LandscapeSource. The source keeps no state, so every read goes to the host; getLandscape and
 * getCurrent perform the same read, and getYoHost leads back to the owning model.
 */
package stage;

import rs.lib.mp.pixi.Stage;

import yo.lib.gl.stage.LandscapeHost;
import yo.lib.mp.gl.landscape.core.Landscape;

/** What the stage shows: the landscape host and, through landscapeSource, its current landscape. */
public class StageModel {
    public final LandscapeHost landscape;
    public final LandscapeSource landscapeSource = new LandscapeSource();

    public StageModel(Stage stage) {
        landscape = new LandscapeHost(stage);
    }

    public LandscapeHost getLandscapeHost() {
        return landscape;
    }

    /**
     * This inner class is not static, so each source is bound to the StageModel that created it.
     */
    public final class LandscapeSource {
        public Landscape getLandscape() {
            return landscape.getLandscape();
        }

        public Landscape getCurrent() {
            return landscape.getLandscape();
        }

        public StageModel getYoHost() {
            return StageModel.this;
        }
    }
}
