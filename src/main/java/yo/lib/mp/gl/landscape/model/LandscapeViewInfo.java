/*
 * Pairs a view id with its optional photo credit, and both credit fields are null when the
 * manifest omits them.
 */
package yo.lib.mp.gl.landscape.model;

/** One view of a landscape (day, night ...) with the credit of its photo. */
public class LandscapeViewInfo {
    public static final String ID_NIGHT = "night";

    public final String id;
    public String photoAuthor;
    public String photoUrl;

    public LandscapeViewInfo(String id) {
        this.id = id;
    }
}
