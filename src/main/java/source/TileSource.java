/*
 * Builds a tile URL from the landscape server's base URL and fetches it with a blocking GET. Any
 * I/O failure is logged together with the URL and turned into null.
 */
package source;

import java.io.IOException;

import core.Log;
import yo.lib.model.landscape.api.common.LandscapeWebClient;

/** Downloads map tiles from the landscape server. Blocks; run it off the UI. */
public final class TileSource {
    private TileSource() {
    }

    /** The tile's image bytes, or null when it can't be had. */
    public static byte[] load(int x, int y, int z) {
        // The path order is z, x, y: load(3, 5, 2) asks for the server's /tiles/2/3/5.png.
        String url = LandscapeWebClient.getServerUrl() + "/tiles/" + z + "/" + x + "/" + y + ".png";
        try {
            return LandscapeWebClient.fetch("GET", url);
        } catch (IOException e) {
            Log.error("TileSource: " + url + " failed, " + e);
            return null;
        }
    }
}
