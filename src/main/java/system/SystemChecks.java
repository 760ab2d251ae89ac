/*
 * Gathers stateless static checks on the device and the OS, each reading what it needs from a
 * given Context or from the app-wide one. It also provides two actions: opening this app's
 * notification settings and evicting an image from Picasso's cache. Version checks choose the API
 * that each Android release offers.
 */
package system;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.squareup.picasso.Picasso;

import core.AppServices;

/** Checks and actions on the device and the OS. */
public final class SystemChecks {
    private SystemChecks() {
    }

    /** True on a test lab device or in a test harness. */
    public static boolean isTestEnvironment() {
        Context context = AppServices.getInstance().getContext();
        // Reads the system setting "firebase.test.lab", which Firebase Test Lab devices set to
        // "true"; a missing or different value falls through to the test-harness check.
        return "true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"))
                || ActivityManager.isRunningInTestHarness();
    }

    public static boolean isOnExternalStorage(Context context) {
        // Tests the FLAG_EXTERNAL_STORAGE bit in the app's info flags, which is set when the app
        // is installed on external storage.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /** Whether exact alarms may be set (always before Android 12). */
    public static boolean canUseAlarms(Context context) {
        // API 31 is Android 12, the first release where exact alarms need the user's grant.
        if (Build.VERSION.SDK_INT < 31) {
            return true;
        }
        return context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    /** Whether the user lets the app post on the given notification channel, e.g. "alarms". */
    public static boolean hasPermission(Context context, String channelId) {
        // The app-wide switch is checked first: while notifications are off, no channel can post.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        // Notification channels exist only from API 26, so on earlier versions the app-wide switch
        // decides alone.
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        // A channel that has not been created yet counts as allowed; only a channel the user set
        // to IMPORTANCE_NONE blocks.
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /** Opens the app's notification settings, where alarm notifications are turned on. */
    public static void openAlarmSettings(Activity activity) {
        // The package-name extra makes the settings screen open on this app's page.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    /** Drops a photo from the image cache. */
    public static void deleteCachedPhoto(String url) {
        // A null url is skipped, so Picasso is never asked to invalidate null.
        if (url != null) {
            Picasso.get().invalidate(url);
        }
    }
}
