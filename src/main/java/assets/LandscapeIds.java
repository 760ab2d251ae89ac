/*
 * Maps landscape ids to the names of their bundled asset files.
 */
package assets;

/** Names of the files bundled with the app for its built-in landscapes. */
public final class LandscapeIds {
    private LandscapeIds() {
    }

    /** The bundled asset code of a built-in landscape id: "org.example.ocean" gives "ocean". */
    public static String assetName(String landscapeId) {
        // With no dot, lastIndexOf gives -1, so the whole id is returned: "ocean" stays "ocean".
        return landscapeId.substring(landscapeId.lastIndexOf('.') + 1);
    }
}
