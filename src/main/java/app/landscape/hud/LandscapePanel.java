/*
 * Shows the current landscape's content-loading state: a status label, a progress bar while
 * loading, and a Retry button after a failure. The panel subscribes to the start, progress, error
 * and finish signals of the landscape's content task, and moves those subscriptions when the host
 * switches landscapes. Most handlers end in `update()`, which rebuilds the text and the visibility
 * of each child from the task's state. Recovery has three routes: the Retry button, an
 * `ErrorReporter` that later runs `retryRunnable`, and an Android connectivity receiver. That
 * receiver is registered only while the task has an error and the device is offline. `doDispose()`
 * detaches everything and sets `landscape` to null, after which `update()` does nothing.
 */
package app.landscape.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import layout.LayoutMargins;

import core.AppServices;

import rs.lib.gl.ui.ContentPanel;
import rs.lib.gl.ui.ProgressBar;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.LandscapeChangeEvent;
import yo.lib.gl.stage.LandscapeHost;

import util.Messages;
import i18n.Translations;
import platform.DebugFlags;
import core.Log;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.task.Task;
import uikit.UiManager;
import platform.BuildFlags;
import util.DeferredTask;
import util.ErrorReporter;
import yo.lib.mp.gl.core.GlResources;
import yo.lib.mp.gl.landscape.core.Landscape;

/**
 * Displays loading progress and error information
 */
public class LandscapePanel extends ContentPanel {
    private ProgressBar progressBar;
    /**
     * Shows the status text; it is built non-interactive, so it works only as a label.
     */
    private Button transparentButton;
    private Landscape landscape;
    protected ErrorReporter deferredUpdater;
    private final Button retryButton;
    /**
     * Tracks registration so `unregisterReceiver`, which Android rejects for an unregistered
     * receiver, runs only when needed.
     */
    private boolean receiverRegistered;
    private final EventListener contentStartListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // A new load has started, so any pending deferred retry for the previous error is
            // dropped.
            if (deferredUpdater.isPending()) {
                deferredUpdater.cancel();
            }
            update();
        }
    };
    private final EventListener  contentProgressListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Task contentTask = landscape.getContentTask();
            // Progress is units over total as a percentage, for example 3 of 12 gives 25; 0 of 0
            // gives NaN, which is shown as 0.
            float total = contentTask.getTotalUnits();
            float progress = contentTask.getUnits() / total;
            if (Float.isNaN(progress)) progress = 0;
            progress *= 100;
            progressBar.setProgress(progress);
        }
    };
    private final EventListener contentErrorListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Runs first so that a failure while offline starts listening for the connection to
            // return.
            updateConnectivityReceiver();
            Task contentTask = landscape.getContentTask();
            if (contentTask.getError() != null) {
                if (contentTask.getErrorEvent() == null) {
                    throw new IllegalStateException("contentTask.getErrorEvent() is null, error=" + contentTask.getError() + ", contentTask.isFinished()=" + contentTask.isFinished());
                }
                // Offline errors are not reported here; the connectivity receiver resumes loading
                // once the device is back online.
                if (AppServices.getInstance().isConnected()) {
                    deferredUpdater.reportError();
                }
            }
            update();
        }
    };
    private final EventListener contentFinishListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Task contentTask = landscape.getContentTask();
            // Confirms the handler runs on the panel's thread before it touches UI state.
            getThreadController().checkThread();
            deferredUpdater.schedule();
            if (receiverRegistered) {
                receiverRegistered = false;
                AppServices.getInstance().androidContext().unregisterReceiver(connectivityReceiver);
            }
            // A cancelled task leaves the panel as it was, although the receiver is still removed.
            if (contentTask.isCancelled()) return;

            update();
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity broadcasts are acted on, matching the filter in
            // `updateConnectivityReceiver()`.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onConnectivityChanged(context);
            }
        }
    };

    private EventListener landscapeSwitchListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            LandscapeChangeEvent e = (LandscapeChangeEvent)event;
            Landscape oldLandscape = e.oldLandscape;
            if (oldLandscape != null) {
                // The old task's signals must be detached, or its late events would update the
                // panel for the wrong landscape.
                Task oldContentTask = oldLandscape.getContentTask();
                oldContentTask.onStartSignal.remove(contentStartListener);
                oldContentTask.onProgressSignal.remove(contentProgressListener);
                oldContentTask.onErrorSignal.remove(contentErrorListener);
                oldContentTask.onFinishSignal.remove(contentFinishListener);
                if (oldLandscape.haveContentTasks()) {
                    oldLandscape.resumeContentTasks(false, true);
                }
            }
            Task contentTask = e.newLandscape.getContentTask();
            contentTask.onStartSignal.add(contentStartListener);
            contentTask.onProgressSignal.add(contentProgressListener);
            contentTask.onErrorSignal.add(contentErrorListener);
            contentTask.onFinishSignal.add(contentFinishListener);
            // Assigned after subscribing so that `update()` and the other listeners read the new
            // task.
            landscape = e.newLandscape;
            deferredUpdater.schedule();
            // A landscape that failed before the switch is resumed at once with force.
            if (contentTask.getError() != null) resumeLoading(true);
            update();
        }
    };

    private EventListener retryListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // A manual retry reschedules the deferred reporter and also resumes right away with
            // force.
            deferredUpdater.schedule();
            resumeLoading(true);
        }
    };

    private final DeferredTask retryRunnable = new DeferredTask() {

        @Override
        public void run() {
            // Run by the `ErrorReporter`; it does nothing if the error has cleared in the
            // meantime, and otherwise resumes without force.
            if (landscape.getContentTask().getError() == null) return;
            resumeLoading(false);
        }
    };
    /**
     * When true, the panel stays hidden even while loading or failed, but its children are still
     * updated.
     */
    protected boolean hideIdle = false;
    private LandscapeHost host;

    /**
     * Static because it is needed in the `super(...)` call, before any instance fields exist.
     */
    private static LayoutMargins createLayoutMargins(Stage stage) {
        float scale = stage.getUiManager().scale;
        LayoutMargins margins = new LayoutMargins();
        margins.setMode(5);
        // The margin scales with the UI, for example 4 * 2 = 8 at scale 2.
        margins.setSize(4 * scale);
        return margins;
    }

    public LandscapePanel(LandscapeHost host) {
        super(new LayoutContainer(createLayoutMargins(host.getStage())));
        this.host = host;
        this.name = "landscapePanel";
        // The panel starts hidden; `update()` shows it only while the label is visible.
        setVisible(false);
        UiManager uiManager = host.getStage().getUiManager();
        float scale = uiManager.scale;

        Button transparentButton = new Button();
        transparentButton.name = "yo-transparent-button";
        transparentButton.setPressedEffect("alpha");
        transparentButton.setHoverEffect("color");
        transparentButton.setInteractive(false);
        transparentButton.init();
        transparentButton.getLabel().setFontStyle(uiManager.getStyles().getSmallFontStyle());
        transparentButton.setVisible(false);
        getContent().addChild(transparentButton);
        this.transparentButton = transparentButton;

        ProgressBar progressBar = new ProgressBar();
        progressBar.setBarColor(0xffffff);
        progressBar.setBackgroundColor(0xffffff);
        progressBar.setBarAlpha(0.8F);
        progressBar.setBackgroundAlpha(0.2F);
        progressBar.setHeight(8 * scale);
        getContent().addChild(progressBar);
        this.progressBar = progressBar;

        Button retryButton = new Button();
        retryButton.name = "yo-transparent-button";
        retryButton.setPressedEffect("alpha");
        retryButton.setHoverEffect("color");
        retryButton.init();
        retryButton.getLabel().setFontStyle(uiManager.getStyles().getSmallFontStyle());
        retryButton.getLabel().setText(Translations.localize("Retry"));
        retryButton.setIconAlign(Button.ICON_ALIGN_LEFT);
        if (DebugFlags.focusable) {
            retryButton.setFocusable(true);
        }
        // Touches on Retry are taken by the button rather than passing through to the landscape
        // below.
        retryButton.captureTouch = true;
        retryButton.onClick.add(retryListener);

        retryButton.setIcon(GlResources.getThreadInstance().uiAtlas.createSprite("reload"));

        retryButton.setPivotX(0 * scale);
        retryButton.setPivotY(0 * scale);
        // The touch area is at least 44 units scaled, for example 88 by 88 at scale 2, however
        // small the icon and label are.
        retryButton.minTouchHeight = retryButton.minTouchWidth = 44 * scale;

        retryButton.setVisible(false);
        getContent().addChild(retryButton);
        this.retryButton = retryButton;

        // The panel subscribes to switches before reading the current landscape so that no change
        // is missed.
        host.onLandscapeSwitch.add(landscapeSwitchListener);

        landscape = host.getLandscape();
        Task contentTask = this.landscape.getContentTask();
        contentTask.onStartSignal.add(contentStartListener);
        contentTask.onProgressSignal.add(contentProgressListener);
        contentTask.onErrorSignal.add(contentErrorListener);
        contentTask.onFinishSignal.add(contentFinishListener);
        // `retryRunnable` is what the reporter runs once its scheduled delay passes.
        this.deferredUpdater = new ErrorReporter(retryRunnable);
        deferredUpdater.label = "LandscapePanel, stage=" + this.host.getStage().name;
    }

    /**
     * `update()` runs straight after so the panel reflects the resumed task without waiting for
     * its start signal.
     */
    private void resumeLoading(boolean force) {
        landscape.resumeContentTasks(true, force);
        update();
    }

    private void onConnectivityChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // `getActiveNetworkInfo()` returns null when there is no network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            // The receiver is removed once a connection exists, since it is only needed while
            // offline.
            if (receiverRegistered) {
                receiverRegistered = false;
                AppServices.getInstance().androidContext().unregisterReceiver(connectivityReceiver);
            }
            // The resume is posted so it runs on the stage thread rather than the thread that
            // delivered the broadcast.
            getStage().getThreadController().post(() -> resumeLoading(true));
        }
    }

    private void update() {
        if (this.landscape == null) {
            // already disposed?
            return;
        }
        Task contentTask = this.landscape.getContentTask();
        // The title comes from the host's current landscape, while the task comes from the field;
        // the local name shadows the field.
        Landscape landscape = host.getLandscape();
        float scale = host.getStage().getUiManager().scale;
        // The label width is capped to the screen minus 20 scaled units, for example 1080 - 40 =
        // 1040 at scale 2.
        this.transparentButton.getLabelBox().setMaxWidth(DebugFlags.screenWidth() - (20 * scale));

        RsError error = contentTask.getError();
        String landscapeTitle = null;
        if (landscape.getInfo() != null) {
            landscapeTitle = landscape.getInfo().getManifest().getName();
        }

        boolean transparentButtonVisible = false;
        String text = null;
        // With a title and a reason, the text is `Landscape "Title"` followed by the reason on a
        // new line; with no reason it ends in ` Error` instead.
        if (error != null) {
            transparentButtonVisible = true;
            text = Translations.localize("Landscape");
            if (landscapeTitle != null) {
                text += " \"" + Translations.localize(landscapeTitle) + "\"";
            }
            // `TextUtils.isEmpty` treats both null and "" as empty.
            if (!TextUtils.isEmpty(error.getReason())) {
                text += "\n" + Translations.localize(error.getReason());
            }
            else {
                text += " " + Translations.localize("Error");
            }
        }
        else if (contentTask.isRunning()) {
            transparentButtonVisible = true;
            text = Translations.localize("Loading landscape...");
        }


        // Null text keeps the previous label, which does not matter because the button is hidden
        // in that case.
        if (text != null) {
            this.transparentButton.setLabelText(text);
        }
        this.transparentButton.setVisible(transparentButtonVisible);

        boolean showProgressBar = contentTask.isRunning() && error == null;
        this.progressBar.setVisible(showProgressBar);

        float total = contentTask.getTotalUnits();
        float progress = contentTask.getUnits() / total;
        if (Float.isNaN(progress)) progress = 0;
        progress *= 100;
        this.progressBar.setProgress(progress);

        boolean showRetryButton = error != null;
        // An error with no error event is reported: strict builds throw, and other builds log it
        // with the error's construction stack and a log dump.
        if (showRetryButton && contentTask.getErrorEvent() == null) {
            String message = "error=" + error + ", contentTask.isFinished()=" + contentTask.isFinished()
                    + ", landscape=" + this.landscape + ", error.constructionStack...\n"
                    + Messages.formatStack(error.getConstructionStack()) + "\nlog...\n" + Log.dump();
            if (BuildFlags.strictChecks) {
                throw new IllegalStateException("LandscapePanel, contentTask.getErrorEvent() is null, " + message);
            }
            Log.error("LandscapePanel, contentTask.getErrorEvent() is null", message);
        }

        // Without an error there is nothing left to retry, so any pending deferred retry is
        // cancelled.
        if (!showRetryButton) {
            if (deferredUpdater.isPending()) deferredUpdater.cancel();
        }
        this.retryButton.setVisible(showRetryButton);
        setVisible(hideIdle ? false : transparentButtonVisible);
        invalidate();
        apply();
    }

    private void updateConnectivityReceiver() {
        if (this.landscape == null) return;
        // The receiver is kept only while the task has an error and the device is offline; any
        // other state removes it.
        if (this.landscape.getContentTask().getError() == null || AppServices.getInstance().isConnected()) {
            if (receiverRegistered) {
                receiverRegistered = false;
                AppServices.getInstance().androidContext().unregisterReceiver(connectivityReceiver);
            }
            return;
        }

        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            AppServices.getInstance().androidContext().registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    public void doDispose() {
        host.onLandscapeSwitch.remove(landscapeSwitchListener);
        if (landscape != null) {
            Task contentTask = landscape.getContentTask();
            contentTask.onStartSignal.remove(contentStartListener);
            contentTask.onProgressSignal.remove(contentProgressListener);
            contentTask.onErrorSignal.remove(contentErrorListener);
            contentTask.onFinishSignal.remove(contentFinishListener);
            if (landscape.haveContentTasks()) {
                landscape.resumeContentTasks(false, true);
            }
        }
        // With `landscape` null, `update()` and `updateConnectivityReceiver()` return at once.
        landscape = null;

        this.deferredUpdater.dispose();
        this.deferredUpdater = null;
        if (receiverRegistered) {
            receiverRegistered = false;
            AppServices.getInstance().androidContext().unregisterReceiver(connectivityReceiver);
        }
        super.doDispose();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // The panel re-checks connectivity and error state whenever it is attached to a stage
        // again.
        updateConnectivityReceiver();
        if (this.landscape != null) {
            Task contentTask = landscape.getContentTask();
            RsError error = contentTask.getError();
            if (error != null) {
                // Only a running task is resumed here; a failed task that is not running is just
                // logged.
                if (contentTask.isRunning()) {
                    resumeLoading(true);
                } else {
                    Log.notice("contentTask.getError() != null, but task not running, contentTask.getError()=" + error);
                }
            }
        }
        update();
    }
}
