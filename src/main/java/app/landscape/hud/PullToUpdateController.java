/*
 * Turns a downward vertical swipe on the landscape into a weather update request, with a reload
 * indicator that follows the finger. Each progress event converts the drag from pixels to dp,
 * fades and rotates the indicator and moves it. When the swipe ends, the indicator goes back to
 * its base. If the last pull passed 60 dp, an analytics event and an update request are posted to
 * the main thread. The way back is tweened over 400 ms, while a tick listener matches fade and
 * rotation to the indicator's position. getPullIndicator must create the indicator before
 * setOffsets or any swipe moves it.
 */
package app.landscape.hud;

import android.util.DisplayMetrics;

import animation.TweenFactory;

import app.AnalyticsKeys;
import core.AppServices;
import core.Log;

import kotlin.Unit;

import java.util.HashMap;
import java.util.Map;

import mathutil.MathUtils;

import diagnostics.Analytics;

import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.TouchEvent;

import tween.ActiveTween;
import tween.Tween;
import tween.TweenListener;

import yo.lib.gl.stage.LandscapeHostTouchController;
import yo.lib.mp.gl.core.GlResources;

public class PullToUpdateController {
    private static final String PULL_UPDATE_EVENT_NAME = "pull_update_weather";

    private LandscapeViewHost host;
    /**
     * Created lazily by getPullIndicator; null until then.
     */
    private ColorizedIconWidget pullIndicator;

    public PullToUpdateController(LandscapeViewHost host) {
        this.host = host;
        LandscapeHostTouchController touchController = getTouchController();
        touchController.onVerticalSwipeStart.subscribe(this.swipeStartListener);
        touchController.onVerticalSwipeProgress.subscribe(this.swipeProgressListener);
        touchController.onVerticalSwipeEnd.subscribe(this.swipeEndListener);
    }

    /**
     * Defers the update to the main thread; performPullUpdate drops it if the main controller was
     * disposed in between.
     */
    private void scheduleUpdate() {
        AppServices.getInstance().getMainThread().post(() -> performPullUpdate());
    }

    private LandscapeHostTouchController getTouchController() {
        return this.host.getMainController().getLandscapeHostController().viewHost.getTouchController();
    }

    private Unit performPullUpdate() {
        if (this.host.getMainController().isDisposed()) return null;
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("name", PULL_UPDATE_EVENT_NAME);
        Analytics.logEvent(AnalyticsKeys.ACTION, eventParams);
        this.host.getMainController().requestWeatherUpdate();
        return null;
    }

    private static void onSwipeStart(Event event) {
        Log.debug("onVerticalSwipeStart()");
    }

    private EventListener<Event> swipeStartListener = event -> onSwipeStart(event);

    private EventListener swipeEndListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Log.debug("onVerticalSwipeEnd()");
            dragOffset = 0;
            applyPosition();
            // pullDistance is in dp and keeps the last progress value of this swipe. It is NaN if no
            // progress came, so the comparison is false and nothing updates.
            if (pullDistance > DistanceThreshold) {
                scheduleUpdate();
            }
            pullDistance = Float.NaN;
        }
    };

    /**
     * Follows the vertical drag and updates the pull indicator.
     */
    private EventListener swipeProgressListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            TouchEvent touchEvent = (TouchEvent)event;
            Point dragInfo = getTouchController().getDragTouchPoint();
            // Upward drags are clamped to 0, so the indicator never rises above its base. Example:
            // density 2.5 and a 200 px drag give 80 dp, which passes the 60 dp threshold on
            // release.
            float dragOffsetPx = Math.max(0, touchEvent.getTouchY() - dragInfo.y);
            DisplayMetrics metrics = host.getMainController().getContext().getResources().getDisplayMetrics();
            pullDistance = dragOffsetPx / metrics.density;
            applyPullProgress(pullDistance);
            dragOffset = dragOffsetPx;
            applyPosition();
        }
    };

    private ActiveTween alphaTween;

    /**
     * Once the return tween finishes, the tick listener is detached, so progress syncing stops.
     */
    private Tween.Listener tweenListener = new TweenListener() {
        @Override
        public void onComplete(Tween tween) {
            host.getMainController().getTicker().getOnTick().remove(scheduleListener);
        }
    };

    // While the indicator is tweened back, keeps its progress in sync with its position
    private EventListener scheduleListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // Skipped while the indicator's y is NaN, which happens before setOffsets has supplied
            // a base.
            if (Float.isNaN(pullIndicator.getY())) {
                return;
            }
            // Progress is recomputed from the tweened y, so the indicator fades and turns back as
            // it returns to the base.
            float distance = Math.max(0, pullIndicator.getY() - pullBaseY)
                    / host.getMainController().getContext().getResources().getDisplayMetrics().density;
            applyPullProgress(distance);
        }
    };
    /**
     * All start as NaN. Because NaN never equals anything, the first applyPosition and the first
     * setOffsets always proceed.
     */
    private float lastY = Float.NaN;
    private float lastX = Float.NaN;
    private float dragX = Float.NaN;
    private float pullBaseY = Float.NaN;
    private float dragOffset = Float.NaN;

    /**
     * The target is the base y plus the drag offset, and the call is skipped when it is unchanged.
     * If no vertical drag is active and the indicator is not fully transparent, it is tweened
     * there instead of jumping. The single tween is created once and restarted toward each new
     * target.
     */
    private void applyPosition() {
        float x = this.dragX;
        float y = this.pullBaseY + this.dragOffset;
        if (this.lastX == x && this.lastY == y) return;
        this.lastX = x;
        this.lastY = y;

        if (!getTouchController().isVerticalDragged() && pullIndicator.getAlpha() != 0) {
            if (this.alphaTween == null) {
                ActiveTween tween = TweenFactory.create(pullIndicator);
                tween.setDuration(400);
                this.alphaTween = tween;
                this.alphaTween.addListener(this.tweenListener);
            }
            this.alphaTween.setTargetY(y);
            if (this.alphaTween.isRunning())
                this.alphaTween.stop();
            this.alphaTween.start();
            // The tick listener keeps fade and rotation in step with the moving indicator until
            // tweenListener removes it.
            this.host.getMainController().getTicker().getOnTick().add(this.scheduleListener);
            return;
        }

        pullIndicator.setX(x);
        pullIndicator.setY(y);

    }

    public void dispose() {
        LandscapeHostTouchController touchController = getTouchController();

        touchController.onVerticalSwipeStart.unsubscribe(this.swipeStartListener);
        touchController.onVerticalSwipeProgress.unsubscribe(this.swipeProgressListener);
        touchController.onVerticalSwipeEnd.unsubscribe(swipeEndListener);

        // The tick listener is added only on the tween path, so it is checked for only when a
        // tween exists.
        Tween tween = this.alphaTween;
        if (tween != null) {
            tween.clearListeners();
            this.alphaTween.stop();
            this.alphaTween = null;
            EventDispatcher dispatcher = this.host.getMainController().getTicker().getOnTick();
            if (dispatcher.has(this.scheduleListener)) {
                dispatcher.remove(this.scheduleListener);
            }
        }
    }

    /**
     * 60 dp both triggers the update and is where the indicator becomes fully opaque.
     */
    private static final float DistanceThreshold = 60;
    private static final float VisibilityThreshold = DistanceThreshold;
    private float pullDistance = Float.NaN;


    /**
     * Applies alpha and rotation to the pull indicator depending on the pull distance.
     */
    protected void applyPullProgress(float value) {
        // Maps 5–60 dp onto alpha 0–1. Example: 32.5 dp gives (32.5 - 5) / 55 = 0.5.
        float alpha = MathUtils.map(value, 5, VisibilityThreshold, 0, 1);
        this.pullIndicator.setAlpha(alpha);

        // The colour layer reaches only 0.7 at the threshold and jumps to 1 beyond it, marking
        // that a release will update. The result is then scaled by the theme's "alpha" factor.
        alpha = MathUtils.map(value, 5, VisibilityThreshold, 0, 0.7f);

        if (value > DistanceThreshold) alpha = 1;

        alpha *= this.pullIndicator.getStage().getUiManager().getFloat("alpha");

        this.pullIndicator.colorLayer.setAlpha(alpha);

        //rotate with the pull distance
        this.pullIndicator.setRotation((float)(value * Math.PI / DistanceThreshold));


    }

    public UiControl getPullIndicator() {
        if (this.pullIndicator == null) {
            this.pullIndicator = new ColorizedIconWidget();
            this.pullIndicator.background = GlResources.getThreadInstance().uiAtlas.createSprite("circle");
            this.pullIndicator.icon = GlResources.getThreadInstance().uiAtlas.createSprite("reload");
            this.pullIndicator.init();
        }

        return this.pullIndicator;
    }

    /**
     * Called with the indicator's base position; it repositions only when either value changes.
     */
    public void setOffsets(float dragX, float pullBaseY) {
        if (this.dragX == dragX && this.pullBaseY == pullBaseY) return;
        this.dragX = dragX;
        this.pullBaseY = pullBaseY;
        applyPosition();
    }
}
