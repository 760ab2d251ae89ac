// Stand-in for the GL engine's JSON helpers.
package rs.lib.json;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The key's value as text, or null when it is absent or null. */
    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }
}
