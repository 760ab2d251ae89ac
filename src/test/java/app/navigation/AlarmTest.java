/*
 * Exercises the alarm prompt end to end. ring stores an alarm row through AlarmProvider, sends its
 * FIRED state broadcast and launches whatever activity that broadcast started, so each test begins
 * with a shown prompt, one notification, a held wake lock and a registered ALARM_DONE receiver.
 * The tests then tap buttons on the GL stage, send broadcasts or drive the activity lifecycle, and
 * read the resulting state broadcast through assertStateSent. The id field is written by ring and
 * read by fire and assertStateSent, so ring must run before either of them. Time moves only
 * through the main looper.
 */
package app.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import alarm.AlarmProvider;

import alarms.AlarmInstance;

import app.landscape.hud.AlarmPrompt;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ButtonBox;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Stage;

import testing.AppStart;

import yo.alarm.lib.AlarmStateManager;

/**
 * The alarm prompt on the main screen (MainAlarmController, AlarmPrompt). The two classes
 * that read the wall clock are instrumented, so that it follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.navigation.GuideHost", "app.navigation.MainAlarmController"})
public class AlarmTest {
    @Rule
    public final AppStart app = new AppStart();
    // One application is shared by the provider insert, the broadcasts and every shadow the tests
    // query.
    private final Application context = RuntimeEnvironment.getApplication();
    private long id;
    private GuideHost host;

    /** Stores an alarm instance through the app's provider, fires it and launches what it opens. */
    private AlarmPrompt ring() {
        ContentValues values = new ContentValues();
        values.put("alarm_time", 1000L);
        values.put("label", "Wake up");
        // insert returns the new row's URI; its trailing id is kept so that fire can look the row
        // up again and assertStateSent can match it.
        id = ContentUris.parseId(context.getContentResolver().insert(AlarmProvider.CONTENT_URI, values));
        host = app.launch(fire());
        return host.getStage().getHud().getAlarmPrompt();
    }

    /** Delivers the alarm's fired state broadcast; returns the activity intent it opened. */
    private Intent fire() {
        // AlarmInstance.find reads the stored row back, so the broadcast carries the instance
        // exactly as the provider saved it.
        context.sendBroadcast(AlarmStateManager.createStateIntent(context, "FIRED", AlarmInstance.find(context.getContentResolver(), id), 5));
        return opened();
    }

    private Intent opened() {
        // Idling delivers the queued broadcast, so the started activity exists before it is read;
        // getNextStartedActivity consumes it and returns null when nothing further was started.
        shadowOf(getMainLooper()).idle();
        return shadowOf(context).getNextStartedActivity();
    }

    private static Button button(AlarmPrompt prompt, int index) {
        // Each child of the prompt is a ButtonBox that wraps its Button; the tests treat index 0
        // as snooze and index 1 as dismiss.
        return (Button) ((ButtonBox) prompt.getView().getChildren().get(index)).getContent();
    }

    /** A tap on the GL stage at the middle of the button. */
    private void tap(Button button) {
        // The centre is converted to stage coordinates; for example, a 200 by 80 button is tapped
        // at its local point (100, 40).
        Point p = button.localToGlobal(new Point(button.getWidth() / 2, button.getHeight() / 2), new Point());
        Stage stage = host.getStage().getView().getStage();
        stage.dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y, 0));
        stage.dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y, 0));
        // Idling runs whatever work the tap handlers posted, such as the broadcasts and the
        // finishing of the activity.
        shadowOf(getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private boolean receiving() {
        return shadowOf(context).hasReceiverForIntent(new Intent("deskclock.ALARM_DONE"));
    }

    private static boolean wakeLockHeld() {
        // Only the most recently created wake lock is checked, which these tests take to be the
        // one the alarm holds.
        return ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    /** The last state broadcast: its tag (category), then its state. */
    private void assertStateSent(String tag, int state) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertTrue(intent.getCategories().contains(tag));
        // The default of -1 makes a missing state extra fail every check except one that expects
        // -1.
        assertEquals(state, intent.getIntExtra("state", -1));
        // The broadcast's data URI must end in the stored alarm's id.
        assertEquals(id, ContentUris.parseId(intent.getData()));
    }

    private void idle(long seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ringShowsNotificationAndPromptWithRunningAnimators() {
        AlarmPrompt prompt = ring();
        assertTrue(receiving());
        assertEquals(1, notifications().size());
        assertTrue(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Wake up"));
        assertTrue(prompt.isShown());
        assertEquals(2, host.getStage().getHud().getLandscapeView().getState());
        assertTrue(host.getStage().isLocked());
        Button dismiss = button(prompt, 1);
        Point edge = new Point();
        // After 100 ms the animators are running: the dismiss button's top corners are at
        // different heights, so it is rotated, and the snooze button is scaled above 1. After one
        // more second the fade-in has reached full alpha.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        dismiss.localToGlobal(new Point(dismiss.getWidth(), 0), edge);
        assertNotEquals(dismiss.localToGlobal(new Point(0, 0), new Point()).y, edge.y, 0.01f);
        assertTrue(button(prompt, 0).getScaleY() > 1);
        idle(1);
        assertEquals(1, prompt.getView().getAlpha(), 0.001f);
    }

    /** No "_id": nothing; an id not stored: only the receiver, no notification, prompt or wake lock. */
    @Test
    public void intentWithoutStoredAlarmShowsNothing() {
        host = app.launch(null);
        // An intent with only a location and no _id leaves the receiver unregistered.
        app.newIntent(new Intent().putExtra("locationId", "2643743"));
        assertFalse(receiving());
        // Id 999 was never stored, so only the receiver is registered and nothing is shown.
        app.newIntent(new Intent().putExtra("_id", 999L));
        assertTrue(receiving());
        assertTrue(notifications().isEmpty());
        assertFalse(host.getStage().getHud().getAlarmPrompt().isShown());
        assertFalse(host.getStage().isLocked());
        assertFalse(host.getMainActivity().isWakeLockHeld());
    }

    @Test
    public void snoozeCancelsReleasesBroadcastsAndFinishes() {
        AlarmPrompt prompt = ring();
        assertTrue(wakeLockHeld());
        tap(button(prompt, 0));
        assertFalse(prompt.isShown());
        assertFalse(host.getStage().isLocked());
        assertTrue(notifications().isEmpty());
        assertFalse(wakeLockHeld());
        assertStateSent("SNOOZE_MAIN_DIALOG", 4);
        assertTrue(host.getMainActivity().isFinishing());
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Firing the snooze alarm that was scheduled opens the activity again, and the relaunched
        // prompt is shown.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(app.launch(opened()).getStage().getHud().getAlarmPrompt().isShown());
    }

    /** Dismiss keeps the screen on until the user was idle for the screen-off timeout (20 s here). */
    @Test
    public void dismissBroadcastsAndWakeTimerReleasesAfterIdleTimeout() {
        Settings.System.putLong(context.getContentResolver(), "screen_off_timeout", 20000);
        tap(button(ring(), 1));
        assertTrue(notifications().isEmpty());
        assertStateSent("DISMISS_MAIN_DIALOG", 7);
        assertFalse(host.getMainActivity().isFinishing());
        // Timeline: dismiss at 0 s, a touch at 10 s restarts the idle count, at 21 s the user has
        // been idle only 11 s so the lock is still held, and at 31 s 21 s of idle exceeds the 20 s
        // timeout and the lock is released.
        idle(10);
        long now = SystemClock.uptimeMillis();
        host.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(11);
        assertTrue(wakeLockHeld());
        idle(10);
        assertFalse(wakeLockHeld());
    }

    /** ALARM_DONE stops listening; only "missed" resets the prompt, cancels and releases; a pause then snoozes nothing. */
    @Test
    public void missedAlarmResetsPromptCancelsNotificationAndReleasesWakeLock() {
        AlarmPrompt prompt = ring();
        Intent done = new Intent("deskclock.ALARM_DONE").setPackage(context.getPackageName());
        // The reason "done" only unregisters the receiver; the prompt and the notification stay.
        context.sendBroadcast(new Intent(done).putExtra("reason", "done"));
        shadowOf(getMainLooper()).idle();
        assertFalse(receiving());
        assertTrue(prompt.isShown());
        assertEquals(1, notifications().size());
        // Firing again through a new intent keeps the same prompt shown.
        app.newIntent(fire());
        assertTrue(prompt.isShown());
        context.sendBroadcast(new Intent(done).putExtra("reason", "missed"));
        shadowOf(getMainLooper()).idle();
        assertFalse(receiving());
        assertFalse(prompt.isShown());
        assertEquals(-1, prompt.result);
        assertTrue(notifications().isEmpty());
        assertFalse(wakeLockHeld());
        // The broadcast count is taken before the pause, so an equal count afterwards proves the
        // pause snoozed nothing.
        int sent = shadowOf(context).getBroadcastIntents().size();
        app.controller().pause();
        shadowOf(getMainLooper()).idle();
        assertEquals(sent, shadowOf(context).getBroadcastIntents().size());
    }

    @Test
    public void pauseSnoozesWithPauseAndStopUnregisters() {
        AlarmPrompt prompt = ring();
        app.controller().pause();
        shadowOf(getMainLooper()).idle();
        assertStateSent("SNOOZE_PAUSE", 4);
        assertFalse(prompt.isShown());
        assertTrue(notifications().isEmpty());
        assertFalse(wakeLockHeld());
        // A pause snoozes but leaves the receiver registered; only stop removes it.
        assertTrue(receiving());
        app.controller().stop();
        assertFalse(receiving());
    }

    /** After a dismiss the wake timer runs; stop unregisters the receiver and stops the timer. */
    @Test
    public void stopUnregistersAndStopsWakeTimer() {
        tap(button(ring(), 1));
        host.getAlarmController().onStop();
        assertFalse(receiving());
        // Seventy seconds later the lock is still held, because the timer that would release it no
        // longer runs.
        idle(70);
        assertTrue(wakeLockHeld());
    }
}
