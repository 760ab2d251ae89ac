// Stand-in for the GL engine's resource holder under another name.
package yo.lib.mp.gl.core;

public final class GlCore extends GlResources {
    private GlCore() {
    }
}
