/*
 * Plays the default alarm ringtone from the first start command and arms a timeout on the main
 * thread. Each later start only reads the instance id again and restarts the timeout. When the
 * timeout fires, the instance is stored as missed and the service stops itself. Every stop
 * broadcasts the reason to this package, and the static running flag tells other code whether a
 * ring is in progress.
 */
package yo.alarm.lib;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import alarms.AlarmInstance;

/**
 * Rings a fired alarm with the default alarm sound until it is snoozed or dismissed (the service is
 * stopped), or until RING_MILLIS pass: then the alarm is marked missed. On stop it broadcasts
 * "deskclock.ALARM_DONE" with the "reason" ("missed" or "done").
 */
public class AlarmService extends Service {
    /**
     * 10 × 60 × 1000 = 600000 ms, which is ten minutes of ringing.
     */
    private static final long RING_MILLIS = 10 * 60 * 1000L;
    private static boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Ringtone ringtone;
    private long instanceId = -1;
    /**
     * Stays "done" unless onMissed ran, so a snooze, a dismiss or a system stop all report done.
     */
    private String reason = "done";

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        instanceId = intent.getLongExtra("_id", -1);
        // Only the first start creates and plays the sound, and a later start keeps the same sound
        // going.
        if (ringtone == null) {
            // getRingtone can return null, in which case no sound plays but the timeout still
            // runs.
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (ringtone != null) ringtone.play();
        }
        // Clears the earlier timeout so the count starts again from this start.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::onMissed, RING_MILLIS);
        // Not sticky, so a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    private void onMissed() {
        reason = "missed";
        AlarmInstance instance = AlarmInstance.find(getContentResolver(), instanceId);
        // A deleted instance is skipped, and the service still stops.
        if (instance != null) AlarmStateManager.setState(this, instance, AlarmStateManager.MISSED_STATE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Removing the callbacks keeps onMissed from running after the service is gone.
        handler.removeCallbacksAndMessages(null);
        if (ringtone != null) ringtone.stop();
        running = false;
        sendBroadcast(new Intent("deskclock.ALARM_DONE").setPackage(getPackageName()).putExtra("reason", reason));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
