/*
 * Checks that CachedTileProvider fetches a tile from a local LandscapeServer on a miss and keeps
 * returning the stored bytes even after the server's file changes. It fetches again only after
 * clear. The server is reached through the LandscapeWebClient server property, which is set before
 * the provider is built and cleared in finally.
 */
package app.tile;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LandscapeServer;
import yo.lib.model.landscape.api.common.LandscapeWebClient;

@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Tiles come from the server the address setting names; a hit is not loaded again until clear. */
    @Test
    public void missLoadsAndStoresHitKeepsBytesClearEmpties() throws IOException {
        File files = tmp.newFolder();
        // The tiles 1/23 and 12/3 share the digits 123, so the second assertion shows the cache
        // keeps x and y apart; getTile(x, y, zoom) maps to tiles/zoom/x/y.png.
        File tile = write(new File(files, "tiles/4/1/23.png"), "a");
        write(new File(files, "tiles/4/12/3.png"), "b");
        // Port 0 lets the server take a free port, which getPort reads back for the address.
        LandscapeServer server = new LandscapeServer(0, files);
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            CachedTileProvider tiles = new CachedTileProvider();
            assertEquals("a", text(tiles.getTile(1, 23, 4)));
            assertEquals("b", text(tiles.getTile(12, 3, 4)));
            // The file on disk changes, yet the next call still returns "a", so that answer came
            // from the cache and not from the server.
            write(tile, "new");
            assertEquals("a", text(tiles.getTile(1, 23, 4)));
            // After clear the next request goes to the server again and sees "new".
            tiles.clear();
            assertEquals("new", text(tiles.getTile(1, 23, 4)));
        } finally {
            // Stopping the server and clearing the property in finally means a failed assertion
            // leaves no running server or stale address for later tests.
            server.stop();
            System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
        }
    }

    /**
     * Creates missing parent folders for nested tile paths and returns the file so the test can
     * overwrite it later.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
