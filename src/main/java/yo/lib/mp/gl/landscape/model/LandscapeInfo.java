/*
 * Holds the state of one landscape. Its manifest starts as a placeholder with a single "day" view,
 * server counts are optional, per-orientation transforms are created on first request, and the
 * like flag is stored in AppSettings by id. The static id tests sort ids by scheme. Change
 * notification is batched: invalidateAll marks the info as changed, and apply fires onChange once
 * and clears the mark.
 */
package yo.lib.mp.gl.landscape.model;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import settings.AppSettings;

/**
 * What the app knows of one landscape: manifest, server counters, the user's like and the view
 * transform per screen orientation. An edit is invalidateAll() then apply(), which fires onChange.
 * Ids: "http(s):" remote, "file:" local, "content:" a content URL, and a name with no scheme
 * (e.g. "org.example.ocean") built in.
 */
public class LandscapeInfo {
    public final EventDispatcher<Event> onChange = new EventDispatcher<>();

    private final String id;
    private final Map<Integer, OrientationInfo> orientations = new HashMap<>();
    private LandscapeManifest manifest;
    private ServerLandscapeInfo serverInfo;
    private boolean invalid;

    public LandscapeInfo(String id) {
        this.id = id;
        // The placeholder name is the readable built-in name, or the id itself for other
        // landscapes, until a loaded manifest replaces it.
        manifest = new LandscapeManifest(isNative(id) ? nativeName(id) : id, new LandscapeViewInfo("day"));
    }

    public static boolean isRemote(String id) {
        // The check is case-sensitive, so "HTTPS:" is not remote.
        return id.startsWith("http:") || id.startsWith("https:");
    }

    public static boolean isLocal(String id) {
        return id.startsWith("file:");
    }

    public static boolean isContentUrl(String id) {
        return id.startsWith("content:");
    }

    public static boolean isNative(String id) {
        // An empty id is not built in, and "file:x" has a colon so it is not built in either.
        return !id.isEmpty() && id.indexOf(':') < 0;
    }

    /** A built-in landscape's name from its id's last part: "org.example.ocean" gives "Ocean". */
    private static String nativeName(String id) {
        String code = assets.LandscapeIds.assetName(id);
        // An empty name falls back to the id; otherwise only the first letter is uppercased.
        return code.isEmpty() ? id : Character.toUpperCase(code.charAt(0)) + code.substring(1);
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public ServerLandscapeInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerLandscapeInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void like() {
        // The like lives in AppSettings rather than in this object, so a new LandscapeInfo for the
        // same id still sees it.
        AppSettings.setLandscapeLiked(id, true);
    }

    public void disLike() {
        AppSettings.setLandscapeLiked(id, false);
    }

    public boolean isLiked() {
        return AppSettings.isLandscapeLiked(id);
    }

    public OrientationInfo getOrientationInfo(int orientation) {
        OrientationInfo info = orientations.get(orientation);
        // A missing entry is created and kept, so repeated calls return the same object and the
        // caller can edit it.
        if (info == null) {
            info = new OrientationInfo();
            orientations.put(orientation, info);
        }
        return info;
    }

    public void invalidateAll() {
        invalid = true;
    }

    public void apply() {
        // apply does nothing unless invalidateAll was called first.
        if (!invalid) {
            return;
        }
        // Cleared before the dispatch, so a listener that calls invalidateAll and apply fires a
        // new, nested change.
        invalid = false;
        onChange.dispatch(new Event("change"));
    }

    /** The view transform the user set for one screen orientation; null means none. */
    public static final class OrientationInfo {
        public float[] transform;
    }
}
