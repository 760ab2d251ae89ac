/*
 * Posts and removes one ongoing, maximum-priority alarm notification under a fixed id, so each
 * show replaces the one before. On Android 8 and later the channel is created on every show, which
 * the platform allows for an existing channel. The activity supplies the application context and
 * the class to return to; release() drops it, so show and cancel must not be called after it.
 */
package notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import alarms.AlarmInstance;

import i18n.Translations;

import java.util.Date;

import yo.app.R;

/**
 * The notification of the alarm that is ringing while the activity shows it; tapping it returns to
 * the activity with the alarm's "_id".
 */
public class AlarmNotifier {
    private static final String CHANNEL_ID = "alarm";
    private static final int NOTIFICATION_ID = 1001;
    private Activity activity;

    public AlarmNotifier(Activity activity) {
        this.activity = activity;
    }

    public void show(AlarmInstance instance) {
        Context context = activity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel name is the title translated at the time of the call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, Translations.translate("Alarm Clock"), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, activity.getClass())
                .putExtra("_id", instance.id)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UPDATE_CURRENT puts the newest alarm's id into an existing pending intent; recent
        // Android versions require the IMMUTABLE or MUTABLE flag.
        PendingIntent content = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Formats the time in the device's 12- or 24-hour style.
        String time = DateFormat.getTimeFormat(context).format(new Date(instance.alarmTime));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm_gray600_24dp)
                .setContentTitle(Translations.translate("Alarm Clock"))
                .setContentText(instance.label != null ? time + " " + instance.label : time)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(content);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        NotificationManagerCompat.from(activity.getApplicationContext()).cancel(NOTIFICATION_ID);
    }

    /** Lets go of the activity; the notifier is not used afterwards. */
    public void release() {
        activity = null;
    }
}
