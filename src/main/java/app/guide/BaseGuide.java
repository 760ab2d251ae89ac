/*
 * Subclasses supply launch() and may hook doStart, doDispose and onDialogClosed. onStart and
 * onDispose are final, so those hooks always run in the order set here. A dialog shown through
 * showDialog is held until dismissed. Its dismissal runs onDialogClosed and then complete().
 * onStop dismisses it, which comes back through the same listener. Every launch, at once or
 * deferred, first stamps the last-guide time.
 */
package app.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dates.TimeUtils;

import core.Log;

import settings.Timestamps;

import stage.StageController;

/**
 * Template over TutorialGuide: onStart runs doStart, then launch() at once when the guide is
 * instant or not blocked, else on the next resume. complete() ends the guide
 * through stop(), so isFinished() stays false and the chain in GuideController goes on.
 */
public abstract class BaseGuide extends TutorialGuide {
    protected final GuideController controller;
    public boolean instant;
    protected String debugInfo;
    private boolean launchPending;
    private AlertDialog dialog;

    protected BaseGuide(GuideController controller) {
        super(controller);
        this.controller = controller;
    }

    protected abstract void launch();

    protected StageController getStage() {
        return getApp();
    }

    protected void doStart() {
    }

    protected void doDispose() {
    }

    protected void complete() {
        stop();
    }

    @Override
    protected final void onStart() {
        // The recent log lines, for the guides that log them on launch.
        debugInfo = Log.dump();
        doStart();
        if (instant || !blocked) {
            runLaunch();
        } else {
            // A blocked guide waits; onResume launches it once and clears the flag, so later
            // resumes do nothing.
            launchPending = true;
        }
    }

    @Override
    protected void onResume() {
        if (!launchPending) return;
        launchPending = false;
        runLaunch();
    }

    private void runLaunch() {
        Timestamps.setLastGuideTime(TimeUtils.now());
        launch();
    }

    @Override
    protected final void onDispose() {
        doDispose();
    }

    @Override
    protected void onStop() {
        // A guide cancelled or disposed while its dialog shows closes the dialog too.
        if (dialog != null) dialog.dismiss();
    }

    /** Shows a dialog on the host activity; the guide completes when it closes. */
    protected void showDialog(AlertDialog.Builder builder) {
        // The listener sits on the builder, so it runs however the dialog closes: a button, the
        // back key or dismiss() from onStop.
        dialog = builder.setOnDismissListener(this::onDialogDismissed).create();
        dialog.show();
    }

    protected AlertDialog.Builder dialogBuilder() {
        // Dialogs are built on the host's activity, so they show in that activity's window.
        return new AlertDialog.Builder(controller.getHost().getActivity());
    }

    protected void onDialogClosed() {
    }

    private void onDialogDismissed(DialogInterface d) {
        // Cleared first, so a later onStop finds no dialog to dismiss.
        dialog = null;
        onDialogClosed();
        // complete() runs only while isStarted() holds, so a dismissal on a guide not started ends
        // nothing.
        if (isStarted()) complete();
    }
}
