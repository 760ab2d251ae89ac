/*
 * Reads a landscape's manifest bytes, parses them as UTF-8 JSON and attaches the result to the
 * landscape's LandscapeInfo, creating and registering one when the collection has none. A remote
 * id reads the saved manifest.json from the landscape's download folder, or fetches it if the file
 * is absent. Every other id is opened through the content resolver as a zip, and its manifest.json
 * entry is read. Any read or parse failure propagates out of doRun to the Task.
 */
package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import core.AppServices;
import kotlin.io.ByteStreamsKt;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.landscape.photo.PhotoLandscapeView;
import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;
import yo.lib.mp.gl.landscape.model.LandscapeManifest;

/**
 * Loads the manifest of a landscape that is not built in onto its info in LandscapeInfoCollection.
 * A remote landscape's manifest comes from its downloaded files, else from the landscape server; a
 * local or content-URL landscape is a ".yla" zip that holds it.
 */
public class LandscapeManifestLoadTask extends Task {
    private static final String MANIFEST = "manifest.json";
    private final String landscapeId;

    public LandscapeManifestLoadTask(String landscapeId) {
        this.landscapeId = landscapeId;
    }

    @Override
    protected void doRun() throws Exception {
        // Parsing happens before anything changes, so a bad manifest leaves the existing info
        // untouched.
        LandscapeManifest manifest = LandscapeManifest.fromJson(new String(readManifest(), StandardCharsets.UTF_8));
        // For a built-in id, get creates the info itself, so the null branch serves only other
        // ids.
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
        }
        info.setManifest(manifest);
        // Putting an existing info replaces it with itself, so only a new info is really added.
        LandscapeInfoCollection.put(info);
    }

    private byte[] readManifest() throws IOException {
        if (LandscapeInfo.isRemote(landscapeId)) {
            File file = new File(PhotoLandscapeView.getLandscapeDirForRemoteLandscape(landscapeId), MANIFEST);
            // A missing local copy is fetched but not written to the folder.
            if (!file.exists()) {
                return LandscapeWebClient.fetch("GET", PhotoLandscapeView.createFileDownloadUri(landscapeId, MANIFEST));
            }
            try (InputStream in = new FileInputStream(file)) {
                return ByteStreamsKt.readBytes(in);
            }
        }
        // Non-remote ids are taken as URIs, and the content resolver opens both file: and content:
        // ones.
        InputStream in = AppServices.getInstance().getContext().getContentResolver().openInputStream(Uri.parse(landscapeId));
        if (in == null) {
            // openInputStream can return null.
            throw new IOException(landscapeId + " can't be opened");
        }
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Entries are scanned in order, and only an entry named exactly manifest.json matches,
            // not one inside a subfolder.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(MANIFEST)) {
                    // readBytes on the zip stream reads only the current entry's data.
                    return ByteStreamsKt.readBytes(zip);
                }
            }
        }
        // Reached when the archive ends without that entry.
        throw new IOException("no " + MANIFEST + " in " + landscapeId);
    }
}
