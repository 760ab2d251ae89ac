// Stand-in for the GL engine's photo landscape view: where a remote landscape's files are downloaded from and kept.
package yo.lib.gl.stage.landscape.photo;

import android.net.Uri;

import java.io.File;

import core.AppServices;
import yo.lib.model.landscape.api.common.LandscapeWebClient;

public final class PhotoLandscapeView {
    private PhotoLandscapeView() {
    }

    /** The file's address on the landscape server. */
    public static String createFileDownloadUri(String landscapeId, String fileName) {
        return LandscapeWebClient.getServerUrl() + "/landscape/" + Uri.encode(landscapeId) + "/" + Uri.encode(fileName);
    }

    /** The app's folder for a remote landscape's downloaded files. */
    public static File getLandscapeDirForRemoteLandscape(String landscapeId) {
        return new File(new File(AppServices.getInstance().getContext().getFilesDir(), "landscapes"), Uri.encode(landscapeId));
    }
}
