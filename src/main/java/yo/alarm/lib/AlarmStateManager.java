/*
 * Receives state-change broadcasts for alarm instances and applies them. It looks the instance up
 * from the intent's data URI, starts or stops AlarmService, shows MainActivity for a fired alarm,
 * schedules the next FIRED broadcast for a snooze, and then stores the state and the alarm time.
 * createStateIntent builds those broadcasts, and AlarmService also calls setState to record missed
 * alarms.
 */
package yo.alarm.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import alarm.AlarmProvider;

import alarms.AlarmInstance;

import yo.activity.MainActivity;

/**
 * Moves alarm instances between states. createStateIntent builds the broadcast; onReceive stores
 * the new state: a fired alarm starts AlarmService and opens MainActivity with its "_id" (a running
 * one gets it as a new intent), a snoozed one stops it and rings again SNOOZE_MILLIS later, a
 * dismissed one stops it.
 */
public class AlarmStateManager extends BroadcastReceiver {
    /**
     * These numbers are what gets stored in the instance's state column.
     */
    public static final int SNOOZE_STATE = 4;
    public static final int FIRED_STATE = 5;
    public static final int MISSED_STATE = 6;
    public static final int DISMISSED_STATE = 7;
    /**
     * 600000 ms, so a snooze at time t rings again at t + 600000.
     */
    static final long SNOOZE_MILLIS = 10 * 60 * 1000L;
    private static final String CHANGE_STATE_ACTION = "yo.alarm.CHANGE_STATE";
    private static final String EXTRA_STATE = "state";

    /** The broadcast that puts the instance into state; tag keeps intents of one instance apart. */
    public static Intent createStateIntent(Context context, String tag, AlarmInstance instance, int state) {
        // The data URI carries the id that onReceive parses back. Together with the category, it
        // keeps intents for different instances or tags apart for PendingIntent matching, which
        // ignores extras.
        return new Intent(context, AlarmStateManager.class)
                .setAction(CHANGE_STATE_ACTION)
                .setData(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, instance.id))
                .addCategory(tag)
                .putExtra(EXTRA_STATE, state);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CHANGE_STATE_ACTION.equals(intent.getAction())) return;
        AlarmInstance instance = AlarmInstance.find(context.getContentResolver(), ContentUris.parseId(intent.getData()));
        // An instance deleted since the broadcast was scheduled is dropped without any state
        // change.
        if (instance == null) return;
        int state = intent.getIntExtra(EXTRA_STATE, -1);
        // One intent carrying the instance's _id starts or stops the service, and a copy of it
        // launches the activity.
        Intent service = new Intent(context, AlarmService.class).putExtra("_id", instance.id);
        if (state == FIRED_STATE) {
            context.startService(service);
            // NEW_TASK is needed to start an activity from a receiver context. SINGLE_TOP lets a
            // running MainActivity receive the intent through onNewIntent.
            context.startActivity(new Intent(service).setClass(context, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (state == SNOOZE_STATE || state == DISMISSED_STATE) {
            // Stopping the service ends the ring, and its onDestroy broadcasts the done reason.
            context.stopService(service);
        }
        if (state == SNOOZE_STATE) {
            // setState stores this new time below, and the wakeup also uses it.
            instance.alarmTime = System.currentTimeMillis() + SNOOZE_MILLIS;
            // It uses the same instance, tag and request code as any earlier snooze, so
            // FLAG_UPDATE_CURRENT replaces that pending broadcast instead of adding another.
            Intent fire = createStateIntent(context, "FIRED", instance, FIRED_STATE);
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, fire, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Inexact: exact alarms need an extra permission from API 31 on.
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, instance.alarmTime, pending);
        }
        // Runs for every state, after the service and scheduling work.
        setState(context, instance, state);
    }

    static void setState(Context context, AlarmInstance instance, int state) {
        ContentValues values = new ContentValues();
        values.put(AlarmInstance.STATE, state);
        values.put(AlarmInstance.ALARM_TIME, instance.alarmTime);
        // Writes both the state and the time, so a snooze's new time is saved with it, while other
        // callers write the instance's current time back unchanged.
        context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, instance.id), values, null, null);
    }
}
