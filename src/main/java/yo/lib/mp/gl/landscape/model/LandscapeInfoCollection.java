/*
 * Keeps one LandscapeInfo per id in a sorted map guarded by the class lock. get creates built-in
 * entries on demand and returns null for unknown other ids, which must be put first.
 */
package yo.lib.mp.gl.landscape.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The app-wide LandscapeInfo of each known landscape, by id; built-in ones are known from first use. */
public final class LandscapeInfoCollection {
    /**
     * TreeMap keeps the ids in natural string order, and ids() returns them in that order.
     */
    private static final Map<String, LandscapeInfo> infos = new TreeMap<>();

    private LandscapeInfoCollection() {
    }

    public static synchronized LandscapeInfo get(String id) {
        LandscapeInfo info = infos.get(id);
        if (info == null && LandscapeInfo.isNative(id)) {
            info = new LandscapeInfo(id);
            infos.put(id, info);
        }
        return info;
    }

    public static synchronized void put(LandscapeInfo info) {
        infos.put(info.getId(), info);
    }

    /** The known landscape ids, in order. */
    public static synchronized List<String> ids() {
        // A copy, so callers can iterate over it while other code puts new entries.
        return new ArrayList<>(infos.keySet());
    }
}
