/*
 * Keeps the landscape's playing state the inverse of the controller's paused flag. While on stage,
 * the controller's day-change and visibility-change events call scheduleUpdate, which reads
 * isPaused and applies it on the GL thread. Subscriptions are attached and detached on the main
 * thread as the widget enters and leaves the stage, and disposal detaches them and drops the
 * controller.
 */
package app.landscape.hud;

import core.AppServices;

import kotlin.Unit;

import rs.lib.mp.event.EventListener;

import stage.StageController;

/**
 * Pauses the landscape while the app reports its stage as paused.
 */
public class StagePauseHandler extends BaseLandscapeWidget {
    private StageController app;
    private EventListener dayListener = event -> scheduleUpdate();
    private EventListener visibilityListener = event -> scheduleUpdate();
    /**
     * Starts true, so a first reading of paused changes nothing, and the landscape is left as it
     * was until the app reports it unpaused.
     */
    private boolean paused = true;

    public StagePauseHandler(LandscapeViewHost host) {
        super(host.getStageModel().landscape);
        app = host.getController();
    }

    private Unit releaseApp() {
        detachListeners();
        app = null;
        return null;
    }

    private Unit attachListeners() {
        // A null app means disposal already ran on the main thread, so no subscription is made.
        if (app == null) return null;
        app.onDayChange.subscribe(dayListener);
        app.onVisibilityChange.subscribe(visibilityListener);
        // One update runs right away, so the current state applies without waiting for an event.
        scheduleUpdate();
        return null;
    }

    private Unit detachListeners() {
        if (app == null) return null;
        app.onDayChange.unsubscribe(dayListener);
        app.onVisibilityChange.unsubscribe(visibilityListener);
        return null;
    }

    private Unit applyPause(boolean isPaused) {
        setPaused(isPaused);
        return null;
    }

    private void scheduleUpdate() {
        // isPaused is read on the calling thread and captured; only setPaused moves to the GL
        // thread.
        boolean isPaused = app.isPaused();
        app.getGlThreadController().execute(() -> applyPause(isPaused));
    }

    private void setPaused(boolean paused) {
        // Repeated identical states leave the landscape untouched.
        if (this.paused == paused) return;

        this.paused = paused;
        applyPausedState();
    }

    private void applyPausedState() {
        landscape.setPlaying(!paused);
    }

    @Override
    public void doDispose() {
        super.doDispose();
        AppServices.getInstance().getMainThreadController().execute(() -> releaseApp());
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        AppServices.getInstance().getMainThreadController().execute(() -> attachListeners());
    }

    @Override
    protected void doStageRemoved() {
        super.doStageRemoved();
        AppServices.getInstance().getMainThreadController().execute(() -> detachListeners());
    }
}
