// Stand-in for the GL engine's resource holder: the UI atlas of the (single) GL thread.
package yo.lib.mp.gl.core;

import rs.lib.mp.pixi.SpriteAtlas;

public class GlResources {
    private static GlResources current;

    public final SpriteAtlas uiAtlas = new SpriteAtlas();

    protected GlResources() {
    }

    public static GlResources getThreadInstance() {
        if (current == null) {
            current = new GlResources();
        }
        return current;
    }

    public static GlResources instance() {
        return getThreadInstance();
    }

    public static GlResources get() {
        return getThreadInstance();
    }
}
