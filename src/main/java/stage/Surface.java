/*
 * Owns one Stage, created with the renderer and never replaced, so getStage always returns the
 * same object to every caller.
 */
package stage;

import rs.lib.mp.pixi.Stage;

/** The screen's GL surface; its renderer draws the stage. */
public class Surface {
    public final Renderer renderer = new Renderer();

    public static final class Renderer {
        private final Stage stage = new Stage();

        public Stage getStage() {
            return stage;
        }
    }
}
