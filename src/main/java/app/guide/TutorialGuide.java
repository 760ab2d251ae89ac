/*
 * Base lifecycle for tutorial guides driven by a GuideController. start() subscribes to screen,
 * layout, touch, session-update, session and pause events, then calls onStart(). Each of those
 * events except touch recomputes whether the guide is blocked and calls onSuspend() or onResume()
 * only when that changes; a touch calls onFinishRequested(). stop() undoes the subscriptions, runs
 * onStop(), tells the manager, fires onFinished and disposes. Subclasses override the empty hooks,
 * while start() and dispose() are final.
 */
package app.guide;

import app.navigation.GuideHost;

import diagnostics.ErrorReporter;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import stage.StageController;

import model.Session;

import state.StateHolder;

import yo.activity.MainActivity;

public class TutorialGuide {
    protected final GuideController manager;
    protected boolean started;
    protected boolean finished;
    protected boolean disposed;
    protected boolean cancelled;
    private EventListener onScreenListener;
    private EventListener onLayoutListener;
    private EventListener onUpdateListener;
    private EventListener onSessionListener;
    private EventListener onPauseListener;
    private EventListener onTouchListener;
    public StateHolder<TutorialGuide> onFinished;
    /**
     * True while the activity is in transition, the session is paused or the app is loading; see
     * isBlocked().
     */
    protected boolean blocked;

    public TutorialGuide(GuideController manager) {
        onScreenListener = (EventListener<Event>) event -> onActivate(event);
        onLayoutListener = (EventListener<Event>) event -> onDeactivate(event);
        onUpdateListener = (EventListener<Event>) event -> onUpdate(event);
        onSessionListener = (EventListener<Event>) event -> onSession(event);
        onPauseListener = (EventListener<Event>) event -> onPause(event);
        onTouchListener = (EventListener<Event>) event -> onTouch(event);

        onFinished = new StateHolder<>();
        this.blocked = false;
        this.manager = manager;
    }

    private void onPause(Event e) {
        refreshState();
    }

    private void onTouch(Event e) {
        onFinishRequested();
    }

    /**
     * The hooks fire only on a change, so the first value, set in start(), never triggers
     * onSuspend() or onResume().
     */
    private void refreshState() {
        boolean blocked = isBlocked();
        if (this.blocked == blocked) return;
        this.blocked = blocked;
        if (blocked) {
            onSuspend();
        } else {
            onResume();
        }
    }

    private boolean isBlocked() {
        Session session = getApp().getSession();
        return getActivity().isInTransition() || session.isPaused() || getApp().isLoading();
    }

    private void onActivate(Event e) {
        refreshState();
    }

    private void onDeactivate(Event e) {
        refreshState();
    }

    private void onUpdate(Event e) {
        refreshState();
    }

    private void onSession(Event e) {
        refreshState();
    }

    public final void start() {
        Session session = getApp().getSession();

        started = true;
        getActivity().onScreenEvent.add(onScreenListener);
        getActivity().onLayoutEvent.add(onLayoutListener);
        getContext().getStage().getLandscape().view.onGlTouch.subscribe(onTouchListener);
        session.updateEvent.add(onUpdateListener);
        getApp().sessionEvent.add(onSessionListener);
        getApp().pauseEvent.add(onPauseListener);
        // Computed before onStart() so subclasses can read it there.
        blocked = isBlocked();
        onStart();
    }

    /**
     * Finish the guide, cleaning up resources
     */
    protected void finish() {
        finished = true;
        stop();
    }

    /** Marks the guide cancelled, then finishes it. */
    public void cancel() {
        cancelled = true;
        finish();
    }

    /**
     * Dispose the guide, finishing it first if it is still started.
     */
    public final void dispose() {
        // disposed is set before finish(), so the dispose() that stop() calls at its end returns
        // at once and onDispose() runs once: dispose() calls finish(), which calls stop();
        // stop()'s inner dispose() returns, then onDispose() runs.
        if (disposed) return;
        disposed = true;
        if (started) {
            finish();
        }
        onDispose();
    }

    public void stop() {
        // A second stop, or one before start(), is reported and ignored.
        if (!started) {
            ErrorReporter.setKey("this", this.toString());
            ErrorReporter.recordException(new IllegalStateException("Guide was finished, skipped"));
            return;
        }

        StageController app = getApp();
        if (app == null) {
            ErrorReporter.recordException(new IllegalStateException("app is null, skipped"));
            return;
        }
        Session session = app.getSession();


        // Cleared before dispose() is called below, so dispose() does not call finish() again.
        started = false;
        getActivity().onScreenEvent.remove(onScreenListener);
        getActivity().onLayoutEvent.remove(onLayoutListener);
        getContext().getStage().getLandscape().view.onGlTouch.unsubscribe(onTouchListener);
        session.updateEvent.remove(onUpdateListener);
        getApp().sessionEvent.remove(onSessionListener);
        getApp().pauseEvent.remove(onPauseListener);
        onStop();
        // The manager is notified before onFinished observers, and both happen before onDispose().
        manager.onGuideFinished(this);
        onFinished.set(this);
        dispose();
    }

    protected void onStop() {
    }

    protected StageController getApp() {
        return getContext().getStage();
    }

    protected MainActivity getActivity() {
        return getContext().getMainActivity();
    }

    protected GuideHost getContext() {
        return manager.getHost();
    }

    public boolean isFinished() {
        return finished;
    }

    protected boolean isBusy() {
        return getContext().isBusy();
    }

    /**
     * True while the guide is started
     */
    public boolean isStarted() {
        return started;
    }

    protected void onSuspend() {

    }

    protected void onResume() {

    }

    protected void onStart() {

    }

    protected void onFinishRequested() {

    }

    protected void onDispose() {
    }
}
