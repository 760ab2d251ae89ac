/*
 * Represents a landscape's name and its ordered views, keeping the first view as defaultView.
 * fromJson builds a manifest from JSON, the constructor makes a one-view manifest, and hasView
 * searches the views by id.
 */
package yo.lib.mp.gl.landscape.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A landscape's manifest: its name and views, the first being the default view. */
public class LandscapeManifest {
    public final LandscapeViewInfo defaultView;
    private final String name;
    private final List<LandscapeViewInfo> views = new ArrayList<>();

    public LandscapeManifest(String name, LandscapeViewInfo defaultView) {
        this.name = name;
        this.defaultView = defaultView;
        // The default view is always the first list entry.
        views.add(defaultView);
    }

    /**
     * Reads a manifest file: {"name": "...", "views": [{"id": "day", "photoAuthor": "...",
     * "photoUrl": "..."}, ...]}; the first view is the default one.
     */
    public static LandscapeManifest fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // getJSONArray throws when "views" is absent, and an empty array is caught below.
        JSONArray views = root.getJSONArray("views");
        LandscapeManifest manifest = null;
        for (int i = 0; i < views.length(); i++) {
            JSONObject v = views.getJSONObject(i);
            LandscapeViewInfo view = new LandscapeViewInfo(v.getString("id"));
            // optString with a null fallback leaves a missing credit null.
            view.photoAuthor = v.optString("photoAuthor", null);
            view.photoUrl = v.optString("photoUrl", null);
            if (manifest == null) {
                // The name is read only when the first view is seen, so a missing name throws at
                // that point.
                manifest = new LandscapeManifest(root.getString("name"), view);
            } else {
                manifest.views.add(view);
            }
        }
        if (manifest == null) {
            // Reached for an empty views array.
            throw new JSONException("manifest has no views");
        }
        return manifest;
    }

    public String getName() {
        return name;
    }

    public boolean hasView(String id) {
        for (LandscapeViewInfo view : views) {
            // Ids compare exactly, including case.
            if (view.id.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
