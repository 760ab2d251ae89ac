/*
 * Builds a prompt with Snooze and Dismiss buttons on a rounded background, fades it in over the
 * host view, and records which button was pressed. `show()` builds the view on first use, starts
 * both button animators, and marks the host's prompt as active with input locked. A button click
 * stores `result` and calls `hidePrompt()`, which reverses all of that and fires `closeSignal`.
 * `hidePrompt()` uses the animators and container directly, so `reset()` needs `createView()` or
 * `show()` to have run first.
 */
package app.landscape.hud;

import rs.lib.gl.ui.ButtonBox;
import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ButtonSkin;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.gl.ui.UiContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.SpriteAtlas;

import events.Signal;
import i18n.Translations;
import layout.BackgroundStyle;
import platform.DebugFlags;
import core.Log;
import yo.lib.mp.gl.core.GlResources;

public class AlarmPrompt {
    private UiContainer container;
    /**
     * Started by `show()` and stopped by `hidePrompt()`; both are assigned only in `createView()`.
     */
    private PulseScaleAnimator snoozeButton;
    private RotatingIconAnimator dismissButton;
    private LandscapeViewHost host;
    private EventListener snoozeListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            Log.info("Snooze");
            // Set before `hidePrompt()` so that `closeSignal` listeners can read 1 for Snooze;
            // Dismiss stores 2.
            result = 1;
            hidePrompt();
        }
    };
    private EventListener dismissListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            Log.info("Dismiss");
            result = 2;
            hidePrompt();
        }
    };
    public Signal closeSignal = new Signal();
    private boolean shown = false;
    /**
     * -1 means no choice has been made; `reset()` restores it before hiding.
     */
    public int result = -1;

    public AlarmPrompt(LandscapeViewHost host) {
        this.host = host;
    }

    private Button createButton() {
        Button b = new Button();
        b.name = "alarm-prompt-button";
        return b;
    }

    private void hidePrompt() {
        shown = false;
        snoozeButton.stop();
        dismissButton.stop();

        // Hidden rather than removed, so `show()` can fade the same container back in; hidden at
        // once, so its fading buttons take no touches meant for what lies below.
        container.setTargetAlpha(0);
        container.setVisible(false);

        // Undoes the prompt-active flag and input lock that `show()` set, then asks the host to
        // redraw.
        host.setPromptActive(false);
        host.setInputLocked(false);
        host.invalidate();

        // Fired last, after `shown` is false and the host is unlocked, and on every hide,
        // including `reset()`.
        closeSignal.fire();
    }

    public void reset() {
        result = -1;
        // `closeSignal` fires with `result` already back at -1.
        hidePrompt();
    }

    public UiContainer createView() {
        float scale = host.getStage().getUiManager().scale;

        BackgroundStyle style = new BackgroundStyle();
        style.setShape(2);
        // The corner radius scales with the UI, for example 16 * 2 = 32 at scale 2, or 128 when
        // large sizes are on.
        style.setRadius(DebugFlags.largeSizes ? 64 * scale : 16 * scale);

        LayoutContainer back = new LayoutContainer(style);
        container = back;
        // Starts hidden and fully transparent; `show()` shows it and raises the target alpha to 1.
        back.setAlpha(0);
        back.setVisible(false);


        // Used as the gap between each button's top icon and its label.
        float iconSize = 8 * scale;
        SpriteAtlas uiAtlas = GlResources.getThreadInstance().uiAtlas;

        Button snooze = createButton();
        snooze.init();
        snooze.setIconSpacing(iconSize);
        snooze.setIconAlign(Button.ICON_ALIGN_TOP);
        snooze.setIcon(new Sprite(uiAtlas.getTexture("ic_snooze")));
        snooze.getLabel().setText(Translations.localize("Snooze"));
        ButtonSkin snoozeStyle = snooze.getDefaultSkin();
        snoozeStyle.setColor(0x3375d7);
        snoozeStyle.setAlpha(0x50);

        // The animator wraps the button and is driven by `start()`/`stop()` from `show()` and
        // `hidePrompt()`.
        snoozeButton = new PulseScaleAnimator(host.getLandscapeContext().context, snooze);
        snooze.onClick.add(snoozeListener);

        back.addChild(new ButtonBox(snooze));

        Button dismiss = createButton();
        dismiss.init();
        dismiss.setIconSpacing(iconSize);
        dismiss.setIconAlign(Button.ICON_ALIGN_TOP);
        dismiss.setIcon(new Sprite(uiAtlas.getTexture("ic_alarm_off")));
        dismiss.getLabel().setText(Translations.localize("Dismiss"));
        ButtonSkin dismissStyle = dismiss.getDefaultSkin();
        dismissStyle.setColor(0x40aa2e);
        dismissStyle.setAlpha(0x50);

        dismissButton = new RotatingIconAnimator(host.getLandscapeContext().context, dismiss);
        dismiss.onClick.add(dismissListener);

        back.addChild(new ButtonBox(dismiss));

        return container;
    }

    public UiContainer getView() {
        return this.container;
    }

    public boolean isShown() {
        return this.shown;
    }

    public void show() {

        // The view is built on first show only; later calls reuse the same container.
        if (this.container == null) createView();

        snoozeButton.start();
        dismissButton.start();

        container.setVisible(true);
        container.setTargetAlpha(1);
        shown = true;

        host.setPromptActive(true);
        host.setInputLocked(true);
        host.invalidate();
    }
}
