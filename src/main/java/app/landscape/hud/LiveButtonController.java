/*
 * Owns a one-button row that slides between an on and an off x position. The clock moment's change
 * listener calls updateVisibility. That method makes active true when the moment is not live, the
 * time navigator is inactive, the HUD state is not 2 and the build flag is off. A flip of active
 * invalidates the host and animates the container to onPosition or offPosition, unless a skip was
 * requested. Clicking the button stops the stage player and resets the time navigator. A locale
 * listener, added and removed on the main thread, relabels the button on the host's thread, and
 * dispose removes the listeners and disposes the slide tween.
 */
package app.landscape.hud;


import animation.TweenFactory;

import kotlin.Unit;

import tween.ActiveTween;
import tween.Tween;

import layout.RowLayout;

import model.Session;

import rs.lib.gl.ui.Button;
import rs.lib.mp.pixi.Container;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;


import core.AppServices;
import platform.DebugFlags;

import platform.BuildFlags;

import i18n.Translations;

/**
 * Live button
 */
public class LiveButtonController {
    private Button button;
    private boolean active;
    private LayoutContainer container;
    private ActiveTween slideAnimation;
    private boolean suppressNext;
    private EventListener clickListener;
    private final EventListener localeListener;
    private EventListener updateListener;
    /**
     * Both positions start at 0 until callers set them through setOnPosition and setOffPosition.
     */
    private int onPosition = 0;
    private int offPosition = 0;
    /**
     * NaN equals no float, so the first animateTo call never returns early.
     */
    private float currentX = Float.NaN;
    private LandscapeViewHost host;

    public LiveButtonController(LandscapeViewHost host) {
        this.host = host;
        updateListener = (EventListener<Event>) event -> onStateChanged(event);
        localeListener = new EventListener<Event>() {
            private Unit refreshLabelAsync() {
                refreshLabel();
                return null;
            }

            @Override
            public void onEvent(Event e) {
                host.getThreadController().execute(() -> refreshLabelAsync());
            }
        };

        clickListener = new EventListener<Event>(){
            @Override
            public void onEvent(Event e) {
                host.getController().getStageView().timer.getPlayer().stop();
                host.getController().getTimeNavigator().reset();
                // With the debug flag on and the button focused, focus moves to the host panel's
                // main control.
                if (DebugFlags.enabled && button.isFocused()) {
                    host.getPanel().getMainControl().setFocused(true);
                }
            }

        };

        var app = host.getController();
        Session session = app.getSession();

        // The gap is four spacing units; for example, a spacing of 3 gives a gap of 12.
        int scale = host.getStage().getUiManager().getSpacing();
        RowLayout rl = new RowLayout();
        rl.setAlign(2);
        rl.setGap(4 * scale);

        container = new LayoutContainer(rl);
        final Button liveButton = new Button();
        // Under the debug flag the button starts hidden; the slide listener shows it while a slide
        // runs and keeps it shown at the end only if active.
        if (DebugFlags.enabled) {
            liveButton.setVisible(false);
        }
        liveButton.name = "yo-live-button";
        liveButton.primary = true;
        liveButton.init();
        liveButton.setHudReadConflict(host.getHudReadConflict());
        liveButton.onClick.add(clickListener);
        liveButton.getLabel().setText(Translations.translate("LIVE"));
        container.addChild(liveButton);
        button = liveButton;
        session.getClock().moment.onChange.add(updateListener);
        // The locale subscription is made on the main thread, and dispose removes it the same way.
        AppServices.getInstance().getMainThreadController().execute(() -> addLanguageListener());
    }

    private Unit removeLanguageListener() {
        Translations.onLocaleChange.remove(localeListener);
        return null;
    }

    private Unit addLanguageListener() {
        Translations.onLocaleChange.add(localeListener);
        return null;
    }

    private void onStateChanged(Event event) {
        updateVisibility();
    }

    private void animateTo(float x) {
        if (currentX == x) return;
        currentX = x;
        ActiveTween slideAnimation = this.slideAnimation;
        // The first call places the container at x directly without running the tween, so the
        // slide listener does not fire for it; later calls animate.
        if (slideAnimation == null) {
            this.slideAnimation = TweenFactory.create(container);
            this.slideAnimation.setDuration(500);
            slideAnimation = this.slideAnimation;
            container.setX(x);
            slideAnimation.addListener(slideListener);
        } else {
            // A running slide is stopped and restarted toward the new target.
            slideAnimation.setTarget(x);
            if (slideAnimation.isRunning()) {
                slideAnimation.stop();
            }
            slideAnimation.start();
        }
    }

    private void refreshLabel() {
        getButton().getLabel().setText(Translations.translate("LIVE"));
        getButton().invalidate();
    }

    Tween.Listener slideListener = new Tween.Listener() {
        @Override
        public void onCancel(Tween e) {

        }

        @Override
        public void onEnd(Tween e) {
            // Under the debug flag the button stays visible at the end of a slide only if active,
            // so a slide to the off position hides it afterwards.
            if (DebugFlags.enabled) {
                button.setVisible(active);
            }
            container.invalidate();
        }

        @Override
        public void onStart(Tween e) {
            if (DebugFlags.enabled) {
                button.setVisible(true);
            }
            container.invalidate();
        }

        @Override
        public void onRepeat(Tween e) {
            // empty
        }
    };

    public void dispose() {
        AppServices.getInstance().getMainThreadController().execute(() -> removeLanguageListener());
        button.onClick.remove(clickListener);
        host.getController().getSession().getClock().moment.onChange.remove(updateListener);
        Tween slideAnimation = this.slideAnimation;
        if (slideAnimation != null) {
            slideAnimation.dispose();
        }
    }

    public Container getContainer() {
        return container;
    }

    public Button getButton() {
        return button;
    }

    /**
     * The next flip of active is still recorded but not animated. If the updateVisibility call
     * here already finds a flip, that flip is the one skipped.
     */
    public void skipNextChange() {
        suppressNext = true;
        updateVisibility();
    }

    public void setOffPosition(int value) {
        if (offPosition == value) return;
        offPosition = value;
        // A new off position animates only while inactive; otherwise it is used at the next switch
        // to inactive.
        if (!active) animateTo(value);
    }

    public void setOnPosition(int value) {
        if (onPosition == value) return;
        onPosition = value;
        if (active) animateTo(value);
    }

    public void updateVisibility() {
        // Without a button only the host is invalidated.
        if (button == null) {
            host.invalidate();
            return;
        }

        // Example: a moment that is not live, with the navigator inactive, HUD state 0 and the
        // build flag off, gives true.
        boolean value = !host.getController().getSession().getClock().moment.isLive()
                && !host.getController().getTimeNavigator().isActive()
                && host.getHudState() != 2&&!BuildFlags.enabled;
        // Nothing happens unless active flips.
        if (active == value) return;

        active = value;
        host.invalidate();

        // A pending skip consumes this one flip and leaves both focusability and position
        // unchanged.
        if (suppressNext) {
            suppressNext = false;
        } else if (value) {
            button.setFocusable(true);
            // Sliding on happens only while the button is attached, but sliding off happens
            // regardless.
            if (button.parent != null) {
                animateTo(onPosition);
            }
        } else {
            button.setFocusable(false);
            animateTo(offPosition);
        }
    }
}
