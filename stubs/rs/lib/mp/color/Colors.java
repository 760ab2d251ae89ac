// Stand-in for the GL engine's colour helpers.
package rs.lib.mp.color;

public final class Colors {
    private Colors() {
    }

    /** An opaque Android colour from 0xRRGGBB. */
    public static int tint(int rgb) {
        return 0xff000000 | rgb;
    }
}
