/*
 * Examines a content Uri in two steps: a query for its display name, then a trial open of its
 * stream.
 */
package content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks at a content:// Uri through the ContentResolver: its display name tells whether it is one
 * of the app's landscape files (".yla"), and opening it tells whether it can be read.
 */
public final class ContentUriResolver {
    private ContentUriResolver() {
    }

    public static class ContentInfo {
        public boolean isSupported;
        public boolean isOpenable;
    }

    /** Null when the resolver knows nothing of the Uri. */
    public static ContentInfo resolve(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String name;
        try (Cursor cursor = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A null cursor or an empty one means the resolver does not know the Uri. A runtime
            // exception from the query, such as a security refusal, also gives null.
            if (cursor == null || !cursor.moveToFirst()) return null;
            name = cursor.getString(0);
        } catch (RuntimeException e) {
            return null;
        }
        ContentInfo info = new ContentInfo();
        // The suffix test ignores case, so "Park.YLA" is supported; a null name is not.
        info.isSupported = name != null && name.toLowerCase().endsWith(".yla");
        // The stream is closed at once and only whether it opened is kept. A null stream or an
        // exception makes the Uri not openable.
        try (InputStream in = cr.openInputStream(uri)) {
            info.isOpenable = in != null;
        } catch (IOException | RuntimeException e) {
            info.isOpenable = false;
        }
        return info;
    }
}
