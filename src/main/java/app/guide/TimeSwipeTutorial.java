/*
 * Schedules the time-swipe tutorial as a guide: after start, either a countdown or the pending
 * flag launches it. Launching enqueues work on the app loader that listens to the session's
 * tutorial progress and refreshes it. When a status event reports the progress complete, the seen
 * flag is saved through the dispatcher and the options are written. An options change that shows
 * the flag set stops the guide; until launch, suspend and resume stop and restart the countdown.
 */
package app.guide;

import app.dates.CountdownTimer;

import diagnostics.Analytics;

import core.AppServices;
import core.Log;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import settings.AppSettings;

import yo.lib.model.repository.Options;

public class TimeSwipeTutorial extends TutorialGuide {
    /**
     * Only one instance may exist at a time: the constructor throws if one is already set, and
     * onDispose clears it.
     */
    private static TimeSwipeTutorial instance;

    private CountdownTimer timer;
    private boolean launched;
    /**
     * Holds a stack trace captured at the first onDispose, reported if onDispose runs again.
     */
    private Exception lastDisposeException;
    /**
     * When set before start(), onStart() launches at once and skips the countdown.
     */
    public boolean pending = false;

    private EventListener optionsListener;
    private final EventListener timerListener;
    private EventListener swipeFinishListener;

    public TimeSwipeTutorial(GuideController manager) {
        super(manager);
        optionsListener = (EventListener<Event>) event -> onOptionsChanged(event);
        timerListener = (EventListener<Event>) event -> onTimerFinished(event);
        swipeFinishListener = (EventListener<Event>) event -> onTimeSwipeTutorialFinish(event);
        // When this countdown finishes, timerListener calls onTimerFinished, which launches the
        // tutorial.
        timer = new CountdownTimer(5000L, 1);
        timer.finishedEvent.subscribe(timerListener);
        if (instance != null) {
            throw new IllegalStateException("ourInstance is not null, log...\n" + Log.TAG);
        }
        instance = this;
    }

    /**
     * Ignores status events until progress is complete; then the seen flag is saved through the
     * dispatcher.
     */
    private void onTimeSwipeTutorialFinish(Event e) {
        TutorialProgress progress = getApp().getSession().getProgress();
        Log.info("onTimeSwipeTutorialFinish(), complete=" + progress.isComplete());
        if (!progress.isComplete()) {
            return;
        }

        AppServices.getInstance().getDispatcher().enqueue(() -> markTutorialSeen());
    }

    private Unit awaitSwipeCompletion() {
        // When the host is busy, this returns without subscribing, so the call leaves nothing
        // waiting for completion.
        if (isBusy()) {
            return null;
        }
        TutorialProgress progress = getApp().getSession().getProgress();
        // The listener is added before refresh so a status event raised by the refresh reaches
        // onTimeSwipeTutorialFinish.
        progress.statusEvent.add(swipeFinishListener);
        progress.refresh();
        return null;
    }

    private static Unit markTutorialSeen() {
        AppSettings.setTimeSwipeTutorialSeen(true);
        Options.getWrite().apply();
        return null;
    }

    private void launchTutorial() {
        launched = true;
        // launched is set before this check, so even a missing atlas stops onResume() from
        // restarting the countdown.
        if (manager.getHost().getStage().tutorialAtlasTask == null) {
            throw new RuntimeException("myApp.tutorialAtlasTask is null");
        }
        getApp().getLoader().enqueue(() -> awaitSwipeCompletion());
    }

    private void onOptionsChanged(Event e) {
        // started comes from TutorialGuide and is false once stop() has run, so repeated changes
        // stop the guide only once.
        if (AppSettings.isTimeSwipeTutorialSeen() && started) {
            stop();
        }
    }

    private void onTimerFinished(Event e) {
        launchTutorial();
    }

    @Override
    protected void onDispose() {
        instance = null;
        if (lastDisposeException != null) {
            throw new RuntimeException("second dispose\nlastDisposeException...\n" + Log.stackTraceOf(lastDisposeException));
        }
        timer.stop();
        timer.finishedEvent.unsubscribe(timerListener);
        timer = null;
        lastDisposeException = new Exception();
    }

    @Override
    protected void onStop() {
        Analytics.logEvent("tutorial_complete", null);
        Options.getRead().onChange.remove(optionsListener);
        getApp().getSession().getProgress().statusEvent.remove(swipeFinishListener);
        timer.stop();
    }

    @Override
    protected void onSuspend() {
        timer.stop();
    }

    @Override
    protected void onResume() {
        // After launch the countdown is not restarted; before launch, reset() makes each resume
        // count the timer's full delay again.
        if (launched) {
            return;
        }
        timer.reset();
        timer.start();
    }

    @Override
    protected void onStart() {
        Analytics.logEvent("tutorial_begin", null);
        Options.getRead().onChange.add(optionsListener);
        if (this.pending) {
            launchTutorial();
            return;
        }
        // blocked was computed by TutorialGuide.start() just before this call; if it is set, the
        // timer waits for onResume().
        if (!blocked) timer.start();
    }
}
