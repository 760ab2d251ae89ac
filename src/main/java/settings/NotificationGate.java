/*
 * Asks the system, through the app-wide context, whether the user allows this app's notifications;
 * nothing is cached, so each call reads the current setting.
 */
package settings;

import androidx.core.app.NotificationManagerCompat;

import core.AppServices;

/** Whether the app may notify the user now: the user has not turned off its notifications. */
public final class NotificationGate {
    private NotificationGate() {
    }

    public static boolean isAllowed() {
        return NotificationManagerCompat.from(AppServices.getInstance().getContext()).areNotificationsEnabled();
    }
}
