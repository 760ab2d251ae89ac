/*
 * Stores alarm instances in one SQLite table and serves them through the content provider
 * interface. Callers use the static query helper or a ContentResolver, and each request reaches
 * query, insert, update or delete. In query, update and delete, a URI with an id segment narrows
 * the request to that row. Every write calls changed(), which notifies observers of the collection
 * URI. Every returned cursor watches that same URI, so open cursors learn of each change.
 */
package alarm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import alarms.AlarmInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alarms, in SQLite: content://yo.app.alarm/instances, one row per AlarmInstance, and
 * .../instances/ID for one row.
 */
public class AlarmProvider extends ContentProvider {
    /**
     * The collection URI; insert returns it with the new row id appended, which is the form isItem
     * recognises.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://yo.app.alarm/instances");
    private static final String TABLE = "instances";
    private SQLiteOpenHelper helper;

    /** The stored alarms that match, as instances. */
    public static List<AlarmInstance> query(ContentResolver cr, String selection, String[] selectionArgs, String sortOrder) {
        List<AlarmInstance> result = new ArrayList<>();
        try (Cursor cursor = cr.query(CONTENT_URI, null, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                result.add(new AlarmInstance(cursor));
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the file on the first getReadableDatabase or
        // getWritableDatabase call, so the table is created then rather than here.
        helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column names come from AlarmInstance's constants, which its cursor constructor
                // looks up by name; a row inserted without a state gets 0.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + AlarmInstance.ALARM_TIME + " INTEGER NOT NULL, "
                        + AlarmInstance.LABEL + " TEXT, "
                        + AlarmInstance.STATE + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An id URI replaces any selection the caller passed: .../instances/7 becomes "_id=?" with
        // argument "7".
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Watching the collection URI lets changed() reach cursors opened for single rows too.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The request URI is not read here; the values go into the table as given, and the new row
        // id forms the returned URI.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        changed();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        // Observers are notified after every update, even when the count is 0.
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isItem(uri)) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/alarm-instance" : "vnd.android.cursor.dir/alarm-instance";
    }

    /**
     * Two path segments mean the table name plus an id, as in instances/7; the collection URI has
     * one.
     */
    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 2;
    }

    /**
     * A null observer argument means no observer is skipped; all observers of CONTENT_URI are
     * told.
     */
    private void changed() {
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
