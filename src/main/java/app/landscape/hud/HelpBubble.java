/*
 * Guides the user to press one button of a `LandscapeButtonController` by pointing a callout at
 * it. `show()` makes this the host's only guide, points the host's `openLandscapeAction` at
 * `finishTask`, enters guide mode, and subscribes to layout, resize and stage-touch signals.
 * Pressing the button runs `finishTask`, which ends the guide with `RESULT_COMPLETE`. A touch
 * elsewhere under `ACTION_CONTINUE`, the callout reaching its hidden state, or a `dismiss()` call
 * ends it with `RESULT_SKIP`. `finish()` undoes every registration and then dispatches a
 * `ButtonGuideEvent` on `onFinish`.
 */
package app.landscape.hud;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Callout;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Stage;

import events.Signal;
import i18n.Translations;
import platform.DebugFlags;

public class HelpBubble {

    /**
     * These values set what a touch outside the guided button does: `ACTION_CONTINUE` ends the
     * guide, and `ACTION_HIDE` only hides the callout while the guide stays active.
     */
    public static int ACTION_CONTINUE = 1;
    public static int ACTION_HIDE = 2;

    public static int RESULT_COMPLETE = 1;
    public static int RESULT_SKIP = 2;

    public static class ButtonGuideEvent extends Event {

        public final HelpBubble bubble;
        public final int result;

        public ButtonGuideEvent(HelpBubble bubble, int result) {
            super("buttonGuide");
            this.bubble = bubble;
            this.result = result;
        }
    };

    private final LandscapeButtonController host;
    private Callout bubble;
    private String text;
    public Signal onFinish = new Signal();
    public int action = ACTION_CONTINUE;
    /**
     * A scratch point reused by `computeBubblePosition()` to avoid allocating on each layout or
     * resize.
     */
    private Point point = new Point();
    private Runnable callback;
    /**
     * True while `interactionListener` is on the touch signal, so it is removed only once.
     */
    private boolean listening;

    private EventListener bubbleListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            if (bubble.state == Callout.STATE_HIDDEN) {
                // Cleared before `dismiss()` so `finish()` does not detach from or dispose a
                // callout that has already hidden itself.
                bubble = null;
                dismiss();
            }
        }
    };

    private EventListener interactionListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // A touch on the guided button itself is left to `finishTask` through
            // `openLandscapeAction`.
            if (((InteractionEvent)event).target == host.getButton()) return;
            Stage stage = host.getHost().getStage();
            // The listener removes itself on the first outside touch, so later touches pass
            // through untouched.
            if (listening) {
                stage.getInteractionManager().getTouchSignal().remove(interactionListener);
                listening = false;
            }

            if (action == ACTION_HIDE) { if (bubble != null) bubble.setVisible(false); }
            else if (action == ACTION_CONTINUE) dismiss();
            else throw new RuntimeException("Unexpected action");
        }
    };

    private EventListener resizeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (bubble == null) return;
            // The callout shows in portrait, and in any orientation unless the landscape-only flag
            // is set.
            boolean visible = bubble.getStage().isPortraitOrientation() || !DebugFlags.landscapeOnly;
            bubble.setVisible(visible);
            if (visible) {
                Rectangle bounds = computeBubblePosition();
                bubble.setTarget(bounds);
            }
        }
    };

    private EventListener layoutListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            if (bubble == null) return;
            Rectangle bounds = computeBubblePosition();
            bubble.setTarget(bounds);
        }
    };

    public HelpBubble(LandscapeButtonController host, Runnable callback) {
        this.host = host;
        this.callback = callback;
    }

    /**
     * Converts the button's local origin to stage coordinates and pairs it with the button's size.
     */
    private Rectangle computeBubblePosition() {
        Button button = host.getButton();
        Point p = this.point;
        p.x = 0;
        p.y = 0;
        button.localToGlobal(p, p);
        Rectangle bounds = new Rectangle(p.x, p.y, button.getWidth(), button.getHeight());
        // A button wholly left of the stage is pulled so its right edge sits at 0: x = -100 with
        // width 30 ends at -70, so x becomes -30.
        if (bounds.getX() + bounds.getWidth() < 0) bounds.setX(0 - bounds.getWidth());
        // Likewise for a button wholly above the stage: y = -50 with height 40 ends at -10, so y
        // becomes -40.
        if (bounds.getY() + bounds.getHeight() < 0) bounds.setY(0 - bounds.getHeight());
        return bounds;
    }

    private void finish(int result) {
        host.openLandscapeAction = host.onOpenLandscape;
        host.exitGuideMode();
        // From here on, `host` is the view container, while `this.host` is still the button
        // controller.
        Container host = this.host.getHost();
        if (bubble != null) { bubble.onStateChange.remove(bubbleListener); bubble.dispose(); }
        if (listening) {
            host.getStage().getInteractionManager().getTouchSignal().remove(interactionListener);
            listening = false;
        }
        this.host.getHost().getOnAfterLayout().remove(layoutListener);
        host.getStage().onResize.remove(resizeListener);
        // Clears the guide slot, so the next `show()` finds no old guide to dismiss.
        this.host.setGuideController(null);
        onFinish.dispatch(new ButtonGuideEvent(this, result));
    }

    public void dismiss() {
        finish(RESULT_SKIP);
    }

    /**
     * Disposing ends the guide the same way as a skip.
     */
    public void dispose() { dismiss(); }

    /**
     * Must be set before `show()`; with null text no callout is created, but the guide still
     * listens for touches.
     */
    public void setText(String value) {
        text = value;
    }

    public void show() {
        // Only one guide at a time; a previous one is finished with `RESULT_SKIP` before this
        // one takes over.
        HelpBubble old = host.getGuideController();
        if (old != null) old.dismiss();

        host.setGuideController(this);
        host.openLandscapeAction = finishTask;
        host.enterGuideMode();
        host.getHost().getOnAfterLayout().add(layoutListener);

        LandscapeViewHost host = this.host.getHost();
        Stage stage = host.getStage();
        float scale = stage.getUiManager().scale;
        if (text != null) {
            bubble = new Callout();
            bubble.onStateChange.listen(bubbleListener);
            bubble.setMaxWidth(300 * scale);
            bubble.setText(Translations.localize(text));
            host.addChild(bubble);

            Rectangle bounds = computeBubblePosition();
            // The target is set before `show()` so the callout first appears at the button.
            bubble.setTarget(bounds);

            boolean visible = stage.isPortraitOrientation() || !DebugFlags.landscapeOnly;
            if (visible) {
                bubble.show();
            } else {
                bubble.hide();
            }
        }

        listening = true;
        stage.getInteractionManager().getTouchSignal().add(interactionListener);
        stage.onResize.add(resizeListener);
    }

    /**
     * Runs when the guided button is pressed. A supplied callback replaces the host's normal
     * `onOpenLandscape`, and the guide ends with `RESULT_COMPLETE`.
     */
    private Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.run();
            } else {
                host.onOpenLandscape.run();
            }

            finish(RESULT_COMPLETE);
        }
    };
}
