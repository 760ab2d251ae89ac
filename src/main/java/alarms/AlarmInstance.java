/*
 * Maps one row of the alarm table into public fields and looks up a single row by id through
 * AlarmProvider's static query. The column-name constants also define the provider's table, so the
 * reader and the schema stay in step.
 */
package alarms;

import android.content.ContentResolver;
import android.database.Cursor;

import alarm.AlarmProvider;

import java.util.List;

/**
 * One stored alarm occurrence: when it rings, its label and its state (see AlarmStateManager).
 */
public class AlarmInstance {
    public static final String ALARM_TIME = "alarm_time";
    public static final String LABEL = "label";
    public static final String STATE = "state";

    public long id;
    public long alarmTime;
    public String label;
    public int state;

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a cursor
     * from a narrowed projection can't be read here; a null label stays null.
     */
    public AlarmInstance(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        alarmTime = cursor.getLong(cursor.getColumnIndexOrThrow(ALARM_TIME));
        label = cursor.getString(cursor.getColumnIndexOrThrow(LABEL));
        state = cursor.getInt(cursor.getColumnIndexOrThrow(STATE));
    }

    /** The instance with this id, or null when there is none. */
    public static AlarmInstance find(ContentResolver cr, long id) {
        List<AlarmInstance> found = AlarmProvider.query(cr, "_id=?", new String[]{Long.toString(id)}, null);
        return found.isEmpty() ? null : found.get(0);
    }
}
