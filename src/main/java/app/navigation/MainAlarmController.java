package app.navigation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import app.dates.CountdownTimer;
import app.landscape.hud.AlarmPrompt;

import java.util.concurrent.TimeUnit;
import java.util.Objects;

import components.AppComponents;

import platform.BuildFlags;
import diagnostics.ErrorReporter;

import notifications.AlarmNotifier;

import core.Log;

import alarms.AlarmInstance;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import stage.StageController;


import yo.activity.MainActivity;
import yo.alarm.lib.AlarmService;
import yo.alarm.lib.AlarmStateManager;

/**
 * Drives an alarm that fires while the main activity is shown. handleAlarmIntent() or
 * handleAlarmInstance() looks up the AlarmInstance, holds the screen on, and registers a receiver
 * for the alarm-done broadcast. It then shows a notification on the UI thread and the alarm prompt
 * on the GL thread. The prompt's result snoozes or dismisses the alarm by broadcasting a state
 * intent; onPause() snoozes an unanswered alarm, and a missed-alarm broadcast drops it. After a
 * dismissal, a countdown timer releases the wake lock once the user has been inactive for the
 * screen-off timeout.
 */
public class MainAlarmController {
    private final GuideHost host;
    /**
     * Non-null only while registered; registerReceiver() and unregisterReceiver() both check it,
     * so repeated calls do nothing extra.
     */
    private BroadcastReceiver alarmDoneReceiver;
    private AlarmNotifier alarmNotifier;
    /**
     * Non-null only while an alarm waits for an answer; snooze, dismiss and a missed broadcast all
     * clear it.
     */
    private AlarmInstance alarmInstance;
    /**
     * Releases the wake lock once the user has been inactive for the screen-off timeout.
     */
    private CountdownTimer wakeTimer;
    /**
     * Overwritten in the constructor with the system screen-off timeout in milliseconds.
     */
    private long wakeTimeoutMillis = 10000;

    private final EventListener<Event> promptFinishListener =
            new EventListener<Event>() {
                private void handleResult(int result) {
                    // Runs on the UI thread. It returns when the host is gone or when the alarm
                    // was already settled, for instance snoozed by onPause() or dropped by a
                    // missed-alarm broadcast.
                    if (host.isDisposed()) {
                        return;
                    }

                    if (alarmInstance == null) {
                        return;
                    }

                    // Result 1 snoozes and finishes the activity, result 2 dismisses and leaves it
                    // open, and other values change nothing.
                    if (result == 1) {
                        snoozeAlarm("MAIN_DIALOG");
                        getMainActivity().finish();
                    } else if (result == 2) {
                        dismissAlarm("MAIN_DIALOG");
                    }
                }

                public void onEvent(Event event) {
                    AlarmPrompt alarmPrompt = getController().getLandscapeController().hud.getAlarmPrompt();
                    // The listener is detached on the first close, so each show() in startAlarm(),
                    // which adds it again, gets one handling.
                    alarmPrompt.closeSignal.removeListener(promptFinishListener);
                    // The result is read on the thread that fired the close signal; only the
                    // handling moves to the UI thread.
                    final int result = alarmPrompt.result;
                    Log.d("MainAlarmController", "onAlarmPromptFinish: result=%d", result);
                    getMainActivity().runOnUiThread(
                            () -> handleResult(result));
                }
            };

    private EventListener wakeTimerListener =
            new EventListener<Event>() {
                public void onEvent(Event e) {
                    // A tick that arrives after stopWakeTimer() has run is ignored.
                    if (wakeTimer == null) {
                        return;
                    }
                    Log.d("MainAlarmController", "onWakeTimerTick::onEvent");
                    stopWakeTimer();
                    if (getMainActivity().isWakeLockHeld()) {

                        long timeMillis = System.currentTimeMillis();
                        long lastActivityTime = host.getLastActivityTime();
                        // Example: with a 60000 ms timeout and the last activity 45000 ms ago, the
                        // timer restarts for 15000 ms; at 60000 ms or more, the wake lock is
                        // released.
                        long diff = timeMillis - lastActivityTime;
                        if (diff >= wakeTimeoutMillis) {
                            getMainActivity().releaseWakeLock();
                        } else {

                            startWakeTimer(wakeTimeoutMillis - diff);
                        }
                    }
                }
            };

    public MainAlarmController(GuideHost host) {
        this.host = host;
        alarmNotifier = new AlarmNotifier(host.getActivity());
        // SCREEN_OFF_TIMEOUT is in milliseconds; the -1 default returned when the setting can't be
        // read falls back to one minute.
        wakeTimeoutMillis =
                Settings.System.getLong(getMainActivity().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        if (wakeTimeoutMillis == -1) {
            wakeTimeoutMillis = TimeUnit.MINUTES.toMillis(1);
        }
    }

    private void onMissedAlarmCleanup() {
        stopAlarmIfActive();
    }

    private void onPausedAlarmCleanup() {
        stopAlarmIfActive();
    }

    private void onAlarmDone(Intent intent) {
        // Any alarm-done broadcast stops the listening, but only the missed reason drops the
        // pending alarm; other reasons leave it for the prompt or onPause().
        unregisterReceiver();
        if (alarmInstance == null) {
            return;
        }
        String reason = intent.getStringExtra("reason");
        if (!"missed".equals(reason)) {
            return;
        }
        Log.i("MainAlarmController", "onAlarmDone: missed");
        // The alarm is over, so onPause must not snooze it.
        alarmInstance = null;
        // The prompt reset runs on the GL thread, the same thread that showed the prompt in
        // startAlarm().
        getController().getGlController().post(() -> onMissedAlarmCleanup());
        alarmNotifier.cancel();
        if (getMainActivity().isWakeLockHeld()) {

            getMainActivity().releaseWakeLock();
        }
    }

    private void registerReceiver() {
        if (alarmDoneReceiver != null) {
            return;
        }
        Log.i("MainAlarmController", "registerReceiver");
        alarmDoneReceiver =
                new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        if ("deskclock.ALARM_DONE".equals(intent.getAction())) {
                            onAlarmDone(intent);
                        }
                    }
                };

        Activity activity = host.getActivity();
        IntentFilter intentFilter = new IntentFilter("deskclock.ALARM_DONE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out; older
        // versions register without the flag.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(alarmDoneReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(alarmDoneReceiver, intentFilter);
        }
    }

    private void snoozeAlarm(String key) {
        Log.d("MainAlarmController", "snoozeAlarm()");
        alarmNotifier.cancel();
        if (getMainActivity().isWakeLockHeld()) {

            getMainActivity().releaseWakeLock();
        }

        // The intent is built from alarmInstance before the field is cleared; the cleared field
        // then stops the prompt handler and onPause() from acting on the same alarm again.
        Intent intent =
                AlarmStateManager.createStateIntent(
                        getMainActivity().getApplicationContext(),
                        "SNOOZE_" + key,
                        alarmInstance,
                        AlarmStateManager.SNOOZE_STATE);
        alarmInstance = null;
        getMainActivity().sendBroadcast(intent);
    }

    private void startWakeTimer(long duration) {
        Log.d("MainAlarmController", "startWakeTimer: %d sec", duration / 1000);
        // Stopping first detaches an earlier timer's listener, so only one timer at a time ticks
        // into wakeTimerListener.
        stopWakeTimer();
        wakeTimer = new CountdownTimer(duration, 1);
        wakeTimer.tickEvent.add(wakeTimerListener);
        wakeTimer.start();
    }

    private void stopWakeTimer() {
        if (wakeTimer != null) {
            Log.d("MainAlarmController", "stopWakeTimer");
            wakeTimer.stop();
            wakeTimer.tickEvent.remove(wakeTimerListener);
            wakeTimer = null;
        }
    }

    private void unregisterReceiver() {
        // Returns early when nothing is registered, so onAlarmDone(), onStop() and dispose() can
        // all call it.
        if (alarmDoneReceiver == null) {
            return;
        }
        Log.i("MainAlarmController", "unRegisterReceiver");
        host.getActivity().unregisterReceiver(alarmDoneReceiver);
        alarmDoneReceiver = null;
    }

    private void stopAlarmIfActive() {
        if (host.isDisposed()) {
            return;
        }
        AlarmPrompt alarmPrompt = getController().getLandscapeController().hud.getAlarmPrompt();
        // Only a prompt that is still shown gets reset.
        if (alarmPrompt.isShown()) {
            alarmPrompt.reset();
        }
    }

    private void dismissAlarm(String key) {
        Log.d("MainAlarmController", "dismissAlarm()");
        alarmNotifier.cancel();

        Intent intent =
                AlarmStateManager.createStateIntent(
                        getMainActivity().getApplicationContext(),
                        "DISMISS_" + key,
                        alarmInstance,
                        AlarmStateManager.DISMISSED_STATE);
        alarmInstance = null;
        getMainActivity().sendBroadcast(intent);
        // Unlike a snooze, a dismissal keeps the wake lock and lets the wake timer release it once
        // inactivity reaches the timeout.
        if (getMainActivity().isWakeLockHeld()) {
            startWakeTimer(wakeTimeoutMillis);
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) host.getActivity();
    }

    private StageController getController() {
        return host.getStage();
    }

    private void handleAlarmStart(long alarmInstanceId) {
        // The receiver is registered before the lookup, so it stays registered even if no instance
        // is found.
        registerReceiver();
        alarmInstance =
                AlarmInstance.find(getMainActivity().getContentResolver(), alarmInstanceId);
        Log.d("MainAlarmController", "handleAlarmStart(), myAlarmInstance=" + alarmInstance + ", alarmInstanceId=" + alarmInstanceId);
        if (alarmInstance == null) {
            return;
        }
        getMainActivity().holdScreenForAlarm();

        Objects.requireNonNull(getController().getGlController(), "GL thread controller is null");
        getMainActivity().runOnUiThread(
                () -> showAlarmNotification());
        // When the GL thread isn't ready, the error is reported and no prompt appears, although
        // the screen is already held and the notification is already queued.
        if (!getController().isGlThreadReady()) {
            ErrorReporter.INSTANCE.report(new IllegalStateException("GL thread is not ready yet"));
            return;
        }
        getController().getGlController().post(() -> startAlarm());
    }

    private void showAlarmNotification() {
        alarmNotifier.show(alarmInstance);
    }

    private void startAlarm() {
        if (host.isDisposed()) {
            return;
        }
        AlarmPrompt alarmPrompt = getController().getLandscapeController().hud.getAlarmPrompt();
        alarmPrompt.closeSignal.addListener(promptFinishListener);
        alarmPrompt.show();
    }

    public boolean isAlarmServiceRunning() {
        return AlarmService.isRunning();
    }

    public void onPause() {
        // The wake lock is released on every pause; an unanswered alarm is snoozed with the PAUSE
        // key and its prompt is reset on the GL thread.
        if (getMainActivity().isWakeLockHeld()) {

            getMainActivity().releaseWakeLock();
        }
        if (alarmInstance != null) {
            snoozeAlarm("PAUSE");
            getController().getGlController().post(() -> onPausedAlarmCleanup());
        }
    }

    public void onStop() {
        stopWakeTimer();
        unregisterReceiver();
    }

    public void dispose() {
        if (BuildFlags.isDebug) {
            Log.d("MainAlarmController", "dispose");
        }
        alarmNotifier.cancel();
        alarmNotifier.release();
        stopWakeTimer();
        unregisterReceiver();
    }

    public void handleAlarmIntent(Intent intent) {
        // The host model must already be loaded; an earlier call throws instead of handling the
        // alarm.
        if (!AppComponents.getHostModel().isLoaded()) {
            throw new IllegalStateException("HostModel is not loaded yet");
        }
        // An intent without the _id extra is ignored.
        if (!intent.hasExtra("_id")) {
            Log.d("MainAlarmController", "handleAlarmIntent(), alarm intent has NO alarm instance id");
            return;
        }
        long alarmInstanceId = intent.getLongExtra("_id", -1L);
        handleAlarmStart(alarmInstanceId);
    }

    public void handleAlarmInstance(AlarmInstance instance) {
        if (!AppComponents.getHostModel().isLoaded()) {
            throw new IllegalStateException("HostModel is not loaded yet");
        }
        handleAlarmStart(instance.id);
    }
}
