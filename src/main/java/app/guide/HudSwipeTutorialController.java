/*
 * Runs an on-screen tutorial that teaches the weather panel's swipe gestures, using an animated
 * finger sprite, a hint label and a delayed close button placed over the landscape view. start()
 * builds these objects. It subscribes to the swipe panel's shown and hidden events, the inspector
 * folder, layout passes and the ticker, and picks the first stage from the panel state and the
 * mode. Hidden-panel events then move between the drag-up and tap-temperature stages, and end the
 * tutorial after both stages, or after one in alternate mode; the close button ends it early.
 * Every ending goes through releaseResources(), which unsubscribes, removes the sprites and fires
 * onFinished.
 */
package app.guide;


import app.dates.Ticker;
import app.landscape.hud.LandscapeViewHost;
import app.landscape.hud.SwipeablePanel;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import i18n.Translations;

import state.StateHolder;
import landscape.LandscapeContext;

import diagnostics.Analytics;
import diagnostics.ErrorReporter;

import core.AppServices;
import platform.DebugFlags;
import core.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Control;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.BaseLandscapeWidget;
import rs.lib.mp.pixi.DisplayUtils;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Sprite;

import stage.StageController;

import hud.HudElements;

import settings.AppSettings;

import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.inspector.Inspector;
import yo.lib.gl.ui.inspector.InspectorFolder;
import yo.lib.gl.ui.timeBar.TimeBar;

import uikit.UiManager;

public class HudSwipeTutorialController {
    /**
     * MODE_DEFAULT is 0 by default initialization; with MODE_ALTERNATE set through setMode(),
     * start() begins at the tap stage and the tutorial ends after that one stage.
     */
    public static int MODE_DEFAULT;
    public static int MODE_ALTERNATE = 1;
    /**
     * INITIAL_STAGE is 0, a value matched by none of the stage checks in the listeners and
     * updatePositions(), held only until start() picks a real stage.
     */
    private static int INITIAL_STAGE;
    private static int STAGE_DRAG_UP = 1;
    private static int STAGE_TAP_TEMPERATURE = 2;
    /**
     * Delay before the close button appears in the drag-up stage, counted down by frameListener.
     */
    private static long DELAY_MS = 2000L;

    private Sprite fingerImage;
    private Button hintLabel;
    private Button closeButton;
    private Inspector inspector;
    private Interpolator interpolator;
    /**
     * Scale from UiScale.get(), multiplied by the widget's UiManager scale wherever the finger is
     * sized.
     */
    private float uiScale;
    private TemperatureIndicator temperatureIndicator;
    private TimeBar timeBar;
    private StageController app;
    /**
     * Finger target in the finger parent's coordinates, set by updatePositions() in the drag-up
     * stage and read by animateFinger() as the swipe start point.
     */
    private float fingerX;
    private float fingerY;
    /**
     * lastChangeTime is last time when position of the indicated object has changed
     */
    private long lastChangeTime;
    private InspectorFolder inspectorFolder;
    private SwipeablePanel swipePanel;
    /**
     * Y the finger swipes towards: minus twice the finger's height, so the swipe ends that far
     * above the parent's origin.
     */
    private float swipeDistance;
    private Ticker ticker;
    private boolean started;

    /**
     * Re-places everything after each landscape layout pass, so the finger and label follow the
     * HUD when it moves.
     */
    private EventListener layoutListener = (EventListener<Event>) e -> {
        onLayout(e);
    };

    /**
     * Subscribed to the panel's shownEvent; clears the inspector folder's pressed look and hides
     * or shows the finger depending on whether the panel is being dragged.
     */
    private EventListener swipeStartListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            inspectorFolder.skin.setPressed(false);
            updateFingerVisibility();
        }
    };

    /**
     * Subscribed to hiddenEvent, this is where stages advance, with lastStage as the starting
     * stage. Started at drag-up: collapsing switches to tap-temperature, and a later expand
     * finishes. Started at tap-temperature: expanding marks the tutorial seen and switches to
     * drag-up, and a later collapse finishes. In alternate mode the first expand finishes.
     */
    private EventListener swipeFinishListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            updateFingerVisibility();
            if (stage == STAGE_DRAG_UP) {
                // A collapsed panel means the drag-up gesture was done.
                if (!swipePanel.isExpanded()) {
                    if (lastStage == STAGE_TAP_TEMPERATURE) {
                        onSwipeDone();
                        return;
                    }
                    stage = STAGE_TAP_TEMPERATURE;
                    // Resets the finger to its base size, because animateFinger() leaves it at
                    // whatever scale its last frame set, up to 1.3 times.
                    float widgetUiScale = app.getLandscape().getWidget().getUiManager().scale;
                    fingerImage.setScaleX(uiScale * widgetUiScale);
                    fingerImage.setScaleY(uiScale * widgetUiScale);
                    updateHintText();
                }
            } else if (stage == STAGE_TAP_TEMPERATURE) {
                if (swipePanel.isExpanded()) {
                    // The seen flag is saved through the app dispatcher as soon as the panel is
                    // expanded in this stage, before deciding whether to finish.
                    AppServices.getInstance().getDispatcher().execute(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            AppSettings.setHudSwipeTutorialSeen(true);
                            return null;
                        }
                    });
                    if (lastStage == STAGE_DRAG_UP || mode == MODE_ALTERNATE) {
                        onSwipeDone();
                        return;
                    }
                    stage = STAGE_DRAG_UP;
                    // The countdown restarts only while the close button is still hidden; once
                    // shown, it stays shown.
                    if (!closeButton.isVisible()) {
                        delayRemaining = DELAY_MS;
                    }
                    updateFingerVisibility();
                    animateFinger();
                    updateHintText();
                }
            }
            // Runs after any stage change so the finger and label move to the new stage's targets.
            updatePositions();
        }
    };

    private EventListener inspectorListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Once the user acts on the inspector folder during the tap stage of a tutorial that
            // began with drag-up, the hint label is removed; updatePositions() then skips label
            // and close-button placement because it checks for null.
            if (stage == STAGE_TAP_TEMPERATURE && lastStage == STAGE_DRAG_UP && hintLabel != null) {
                hintLabel.parent.removeChild(hintLabel);
                hintLabel = null;
            }
        }
    };

    /**
     * Early close: undoes any panel nudge left by animateFinger() in the drag-up stage, stores the
     * closed flag and tears down without logging the done event.
     */
    private EventListener closeListener = new EventListener() {
        @Override
        public void onEvent(Object event) {
            if (stage == STAGE_DRAG_UP) {
                swipePanel.getSwipeController().setOffset(0);
            }
            AppServices.getInstance().getDispatcher().execute(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    AppSettings.setHudSwipeTutorialClosed(true);
                    return null;
                }
            });

            releaseResources();
        }
    };

    /**
     * number of milliseconds remaining after which close button will be made visible
     */
    private long delayRemaining;
    private boolean finished;
    private int stage;
    /**
     * stage the tutorial started with
     */
    private int lastStage;
    /**
     * mode from the MODE_* set, see start()
     */
    private int mode;

    public StateHolder onFinished;

    /**
     * Per-tick driver. A delayRemaining of -1 means no countdown; otherwise it drops by the
     * ticker's delta, and once below zero it is reset to -1 and the close button is shown if the
     * tutorial is still in the drag-up stage.
     */
    private EventListener<Event> frameListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            long deltaMs = ticker.deltaMs;
            if (delayRemaining != -1) {
                delayRemaining -= deltaMs;
                if (delayRemaining < 0) {
                    delayRemaining = -1;
                    if (stage == STAGE_DRAG_UP) {
                        closeButton.setVisible(true);
                    }
                }
            }

            if (stage == STAGE_DRAG_UP) {
                animateFinger();
            } else if (stage == STAGE_TAP_TEMPERATURE) {
                // Pulse with a one-second cycle: offset = |t/1000 - 0.5| runs 0.5 to 0 to 0.5, so
                // alpha = 0.2 + 1.6 * offset runs 1.0 to 0.2 to 1.0; t = 250 gives offset 0.25 and
                // alpha 0.6.
                long t = System.currentTimeMillis() % 1000;
                float offset = Math.abs((float) t / 1000 - 0.5f);
                float alpha = 0.2f + offset * 0.8f * 2;
                inspectorFolder.setAlpha(alpha);
            }

        }
    };

    /**
     * Only stores the stage controller and defaults; nothing is built or subscribed until start().
     */
    public HudSwipeTutorialController(StageController stage) {
        onFinished = new StateHolder();
        this.lastStage = this.stage = INITIAL_STAGE;
        this.mode = MODE_DEFAULT;
        this.finished = false;
        // -1 marks the close-button countdown as idle.
        this.delayRemaining = -1;
        this.ticker = null;
        this.interpolator = new AccelerateInterpolator();
        this.app = stage;
    }

    /**
     * Normal completion path: logs the done event, then tears down.
     */
    private void onSwipeDone() {
        Analytics.logEvent("tut_hud_swipe_done", null);
        releaseResources();
    }

    /**
     * Sets finished first so updatePositions() stops at once. The teardown block is keyed on
     * ticker, which start() assigns near its end, so calling this before start() only sets the
     * flags and fires onFinished.
     */
    private void releaseResources() {
        finished = true;
        started = false;
        if (ticker != null) {
            ticker.onTick.unsubscribe(frameListener);
            swipePanel.shownEvent.remove(swipeStartListener);
            swipePanel.hiddenEvent.remove(swipeFinishListener);
            swipePanel = null;

            // Restores the full opacity that the tap-stage pulse may have left lowered.
            inspectorFolder.setAlpha(1);
            inspectorFolder.onAction.remove(inspectorListener);

            app.getLandscape().host.getOnAfterLayout().unsubscribe(layoutListener);

            if (fingerImage != null) {
                fingerImage.parent.removeChild(fingerImage);
                fingerImage = null;
            }

            if (hintLabel != null) {
                hintLabel.parent.removeChild(hintLabel);
                hintLabel = null;
            }

            if (closeButton != null) {
                closeButton.onTap.unsubscribe(closeListener);
                closeButton.parent.removeChild(closeButton);
                closeButton = null;
            }
        }
        // Fired on every path, including a stop() before start().
        onFinished.set(null);
    }

    /**
     * finished is false until releaseResources() runs, so stopping a controller that was never
     * started still fires onFinished.
     */
    public void stop() {
        if (finished) return;
        releaseResources();
    }

    /**
     * Must be called before start() to affect the first stage; the hidden-event listener also
     * reads the mode later.
     */
    public void setMode(int mode) {
        if (this.mode == mode) return;
        this.mode = mode;
    }

    /**
     * A second call logs a warning but then builds and subscribes again.
     */
    public void start() {
        // warn when started twice
        if (started) {
            Log.warning("TutorialHudSwipeController.start() for the second time");
        }

        started = true;
        Analytics.logEvent("tut_hud_swipe_start", null);
        LandscapeContext landscapeViewContext = app.getLandscape();
        LandscapeViewHost landscapeView = landscapeViewContext.host;
        UiManager uiManager = landscapeViewContext.getWidget().getUiManager();

        float scale = uiManager.scale;
        finished = false;
        swipePanel = landscapeView.getSwipePanel();
        swipePanel.shownEvent.add(swipeStartListener);
        swipePanel.hiddenEvent.add(swipeFinishListener);

        // initialize display objects
        HudElements hudElements = landscapeView.getHudElements();
        temperatureIndicator = hudElements.getTemperatureIndicator();
        inspector = hudElements.getInspector();
        inspectorFolder = hudElements.getInspectorFolder();
        inspectorFolder.onAction.add(inspectorListener);

        timeBar = landscapeView.getTimeBarHost().getTimeBar();

        uiScale = UiScale.get();
        // The tutorial atlas must already be loaded; the pivot puts the point 72 px from the
        // sprite's left, on its top edge, onto the target.
        fingerImage = app.tutorialAtlasTask.getAtlas().createSprite("finger");
        fingerImage.setPivotX(72);
        fingerImage.setPivotY(0);
        fingerImage.setScaleX(uiScale * scale);
        fingerImage.setScaleY(uiScale * scale);
        landscapeView.addChild(fingerImage);

        hintLabel = new Button();
        hintLabel.setPressEffect("alpha");
        hintLabel.setTintEffect("color");
        // A disabled Button serves as the label, for its text and font style.
        hintLabel.setEnabled(false);
        hintLabel.fontStyle = uiManager.getFontStyles().getMediumFontStyle();
        hintLabel.setHudReadConflict(landscapeView.getHudReadConflict());
        landscapeView.addChild(hintLabel);

        closeButton = new Button();
        closeButton.name = "close-button";
        closeButton.init();
        // The touch area is at least 50 px square at UI scale, for example 100 px at scale 2.
        closeButton.minTouchWidth = closeButton.minTouchHeight = 50 * scale;
        landscapeView.addChild(closeButton);
        // Stays hidden until the countdown in frameListener runs out.
        closeButton.setVisible(false);
        closeButton.onTap.subscribe(closeListener);

        // The countdown starts here only when the panel is already expanded in default mode, which
        // is the case that begins with drag-up.
        if (mode == MODE_DEFAULT) {
            if (swipePanel.isExpanded()) {
                delayRemaining = DELAY_MS;
            }
        }

        landscapeView.getOnAfterLayout().subscribe(layoutListener);

        stage = STAGE_DRAG_UP;

        // A collapsed panel or alternate mode means the tutorial begins by asking for a tap;
        // alternate mode with an expanded panel is reported but still goes to the tap stage.
        if (!swipePanel.isExpanded() || mode == MODE_ALTERNATE) {
            if (swipePanel.isExpanded()) {
                // it is abnormal situation
                ErrorReporter.recordException(new IllegalStateException("Hud is expanded, but SWIPE_DOWN mode requested"));
            }

            stage = STAGE_TAP_TEMPERATURE;
        }

        // lastStage is fixed here and decides, in the hidden-event listener, which stage finishes
        // the tutorial.
        lastStage = stage;

        updateHintText();
        lastChangeTime = System.currentTimeMillis();

        // Subscribed after every field frameListener reads has been set; a non-null ticker is what
        // releaseResources() checks before tearing down.
        ticker = landscapeView.getLandscapeContext().ticker;
        ticker.onTick.subscribe(frameListener);
        updateFingerVisibility();
        updatePositions();
    }

    private void onLayout(Event e) {
        updatePositions();
    }

    /**
     * Places the finger and, while it exists, the hint label and close button. In the drag-up
     * stage the finger target is the centre of the inspector when its folder is open, else of the
     * time bar when visible, else of the temperature indicator. Points go to global coordinates
     * and back into the finger parent's space because each target is measured in its own parent's
     * coordinates.
     */
    private void updatePositions() {
        if (finished) return;
        LandscapeContext landscapeViewContext = app.getLandscape();
        LandscapeViewHost landscapeView = landscapeViewContext.host;
        BaseLandscapeWidget landscapeWidget = landscapeViewContext.getWidget();
        float uiManagerScale = landscapeWidget.getUiManager().scale;
        boolean portrait = (landscapeWidget.getWidth() < landscapeWidget.getHeight());

        if (stage == STAGE_DRAG_UP) {
            Point pt = new Point();
            if (inspectorFolder.isOpen()) {
                // when the inspector folder is open indicate on the inspector
                pt.x = inspector.getX() + inspector.getWidth() / 2;
                pt.y = inspector.getY() + inspector.getHeight() / 2;
                inspector.parent.localToGlobal(pt, pt);
            } else {
                if (timeBar.isVisible()) {
                    // when timebar is visible indicate on timebar
                    pt.x = timeBar.getX() + timeBar.getWidth() / 2;
                    pt.y = timeBar.getY() + timeBar.getHeight() / 2;
                    timeBar.parent.localToGlobal(pt, pt);
                } else {
                    // indicate to temperature indicator by default
                    pt.x = temperatureIndicator.getX() + temperatureIndicator.getWidth() / 2;
                    pt.y = temperatureIndicator.getY() + temperatureIndicator.getHeight() / 2;
                    temperatureIndicator.parent.localToGlobal(pt, pt);
                }
            }
            fingerImage.parent.globalToLocal(pt, pt);

            // Only a horizontal move restarts the animation cycle, since animateFinger() measures
            // time from lastChangeTime; a vertical change is picked up without a restart.
            if (fingerX != pt.x) {
                fingerX = pt.x;
                lastChangeTime = System.currentTimeMillis();
            }
            fingerY = pt.y;
            swipeDistance = - DisplayUtils.INSTANCE.measureHeight(fingerImage) * 2;
            animateFinger();
        } else if (stage == STAGE_TAP_TEMPERATURE) {
            // validate() is called before the indicator's bounds are read; the finger rests 2 px
            // (scaled) below its bottom centre.
            temperatureIndicator.validate();
            Point pt = new Point(temperatureIndicator.getX() + temperatureIndicator.getWidth() / 2, temperatureIndicator.getY() + temperatureIndicator.getHeight() + 2 * uiManagerScale);
            temperatureIndicator.parent.localToGlobal(pt, pt);
            fingerImage.parent.globalToLocal(pt, pt);
            fingerImage.setX(pt.x);
            fingerImage.setY(pt.y);
        }

        if (hintLabel != null) {
            // Apply, set the max width, invalidate and apply again so getWidth() reflects the
            // wrapped text. Max width is the smaller of the widget width minus 10 and 300, both
            // scaled: a 400 px widget at scale 1 gives 300, and a 250 px one gives 240.
            hintLabel.apply();
            hintLabel.getTextField().setMaxWidth(Math.min(landscapeWidget.getWidth() - 10 * uiManagerScale, 300 * uiManagerScale));
            hintLabel.invalidate();
            hintLabel.apply();
            int x = (int) (landscapeWidget.getWidth() / 2 - hintLabel.getWidth() / 2);
            Control swipePanelControl = landscapeView.getSwipePanel();
            // The label sits under the swipe panel's current bottom edge (offset plus height), so
            // it follows the drag; when DebugFlags.enabled is set in landscape orientation, it
            // goes under the time bar instead.
            int y = (int) (swipePanel.getSwipeController().getOffset() + swipePanelControl.getHeight());
            if (DebugFlags.enabled && !portrait) {
                TimeBar timeBar = landscapeView.getTimeBarHost().getTimeBar();
                y = (int) (timeBar.getY() + timeBar.getHeight() + 25 * uiManagerScale);
            }
            // Extra gap below: 25 in drag-up and 50 in the tap stage, both scaled.
            y = (int) (y + ((stage == STAGE_DRAG_UP) ? 25 * uiManagerScale : 50 * uiManagerScale) );

            hintLabel.setX(x);
            hintLabel.setY(y);
            closeButton.apply();
            // The close button is centred on the label's top-right corner.
            closeButton.setX(x + hintLabel.getWidth() - closeButton.getWidth() / 2);
            closeButton.setY(y - closeButton.getHeight() / 2);
        }
    }

    /**
     * Plays one frame of the drag-up demo from the time since lastChangeTime and shifts the swipe
     * panel in step with it; does nothing while the finger is hidden.
     */
    private void animateFinger() {
        StageController app = this.app;
        float scale = app.getLandscape().getWidget().getUiManager().scale;
        // x y control
        long delta = System.currentTimeMillis() - lastChangeTime;
        if (fingerImage.isVisible()) {
            // 2000 ms in complete animation cycle: pause 400 ms -> scale down 400 ms -> swipe up 1200 ms
            float period = 2000;
            float phase = delta % period / period;
            // % keeps the sign of a negative delta, so abs keeps phase in [0, 1).
            phase = Math.abs(phase);
            float x = fingerX;
            float y;
            float fingerScale = 1.3f;
            float offsetPhase = 1;
            float pressPhase = 0.2f; // 400 ms pause
            float scalePhaseLimit = 0.4f; // 400 ms scale down
            if (phase < pressPhase) {
                y = fingerY;
            } else if (phase < scalePhaseLimit) {
                // Linear shrink over phases 0.2 to 0.4: at phase 0.3 the scale is 1.3 - 0.1 * 0.3
                // / 0.2 = 1.15, reaching 1.0 at 0.4.
                fingerScale = fingerScale - (phase - pressPhase) * 0.3f / pressPhase;
                y = fingerY;
            } else {
                float swipeAnimationDuration = 1 - scalePhaseLimit;
                // The remaining 0.6 of the cycle (1200 ms) moves y from fingerY to swipeDistance
                // along an accelerating curve.
                float t = interpolator.getInterpolation((phase - scalePhaseLimit) / swipeAnimationDuration);
                y = fingerY + (swipeDistance - fingerY) * t;
                fingerScale = 1;
            }
            fingerImage.setX(x);
            fingerImage.setY(y);
            fingerImage.setScaleX(uiScale * fingerScale * scale);
            fingerImage.setScaleY(uiScale * fingerScale * scale);

            if (phase > scalePhaseLimit && phase < 1) {
                offsetPhase = (phase - scalePhaseLimit) / (1 - scalePhaseLimit);
            }

            // offset = |offsetPhase - 0.5| - 0.5 lies in [-0.5, 0]: it is 0 outside the swipe and
            // -0.5 at its midpoint (phase 0.7), so the panel offset goes to -37.5 (scaled) and
            // back during each swipe.
            float offset = Math.abs(offsetPhase - 0.5f);
            offset -= 0.5f;

            swipePanel.getSwipeController().setOffset(offset * 75 * scale);

        }
    }

    /**
     * Any stage other than drag-up, including the initial one, shows the tap text; hintLabel must
     * not be null here.
     */
    private void updateHintText() {
        String text;
        if (stage == STAGE_DRAG_UP) {
            text = Translations.translate("To hide weather information, drag it upwards");
        } else {
            text = Translations.translate("Tap the temperature to reveal weather information");
        }
        hintLabel.setText(text);
    }

    /**
     * The finger hides while the panel is being dragged. A change resets lastChangeTime so the
     * demo restarts from its pause phase when the finger reappears; this is a no-op before start()
     * or after teardown, when fingerImage is null.
     */
    private void updateFingerVisibility() {
        if (fingerImage == null) return;
        boolean visible = !swipePanel.isDragging();
        if (fingerImage.isVisible() == visible) return;
        lastChangeTime = System.currentTimeMillis();
        fingerImage.setVisible(visible);
        // Sets the folder back to full opacity at the moment the finger hides in the tap stage.
        if (stage == STAGE_TAP_TEMPERATURE && !visible) {
            inspectorFolder.setAlpha(1f);
        }
    }
}
