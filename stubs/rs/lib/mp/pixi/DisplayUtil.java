// Stand-in for the GL engine's display helpers under their other name.
package rs.lib.mp.pixi;

public final class DisplayUtil extends DisplayUtils {
    private DisplayUtil() {
    }
}
