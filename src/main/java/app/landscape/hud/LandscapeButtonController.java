/*
 * Configures the header's landscape button and keeps its icon black ("inverted") to draw
 * attention. The icon stays black until the user has clicked the button within the last 30 days,
 * and also while guide mode forces it. setup builds the button and subscribes to option changes,
 * and each change re-evaluates the attention state on the header view's thread controller. A click
 * records the click time and opens the landscape catalog or picker on the main thread. dispose
 * stops further updates.
 */
package app.landscape.hud;

import app.AnalyticsKeys;
import core.AppServices;

import kotlin.Unit;

import java.util.HashMap;

import app.navigation.GuideHost;

import diagnostics.Analytics;
import platform.BuildFlags;

import rs.lib.gl.ui.Button;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TextureAtlas;

import settings.AppSettings;

import signal.Observable;

import app.dates.TimeUtils;

import yo.lib.model.repository.Options;

public class LandscapeButtonController {
    private boolean disposed;
    private HeaderController header;

    /**
     * Re-evaluation is enqueued on the header view's thread controller, and the disposed check
     * makes any work still queued after dispose do nothing.
     */
    private EventListener threadListener = new EventListener<Event>() {
        private Unit handle() {
            if (disposed) return null;
            updateGuideState();
            return null;
        }

        @Override
        public void onEvent(Event event) {
            header.getView().getThreadController().enqueue(() -> handle());
        }
    };

    /**
     * Repaints only on an actual change of state.
     */
    private void setInverted(boolean value) {
        if (inverted == value) return;
        inverted = value;
        applyColor();
    }

    /**
     * The icon is inverted when guide mode forces it, when the last click has expired, or when the
     * button was never clicked. 2592000000 ms is 30 × 24 × 3600 × 1000. Example: a click 31 days
     * ago counts as expired, so the icon turns black again.
     */
    private void updateGuideState() {
        long now = TimeUtils.now();
        long askedDate = AppSettings.getLandscapeButtonClickTime();
        // undefined or older than 30 days
        boolean expired = TimeUtils.isUndefined(askedDate) || now > askedDate + 2592000000L;
        boolean value = forced || expired || !AppSettings.isLandscapeButtonClicked();
        setInverted(value);
    }

    /**
     * Inverted paints the icon black and clears its colour transform; otherwise the icon is tinted
     * white and its transform is left alone.
     */
    private void applyColor() {
        DisplayObject buttonImage = this.header.getView().landscapeButton.getIcon();
        if (inverted) {
            buttonImage.setColor(0);
            buttonImage.setColorTransform(null);
        } else {
            buttonImage.setColor(0xffffff);
        }
    }

    /**
     * Starts false to match the white icon set in setup.
     */
    private boolean inverted = false;

    public LandscapeButtonController(HeaderController header) {
        this.header = header;
    }

    public void dispose() {
        this.disposed = true;
        HelpBubble guideController = this.guideController;
        if (guideController != null) {
            guideController.dispose();
            this.guideController = null;
        }
        Observable<Event> onChange = Options.getRead().onChange;

        // The subscription check lets dispose run even when setup never subscribed.
        if (onChange.isSubscribed(this.threadListener)) onChange.unsubscribe(this.threadListener);
    }

    public Button getButton() {
        return this.header.getView().landscapeButton;
    }

    private HelpBubble guideController;

    public HelpBubble getGuideController() {
        return this.guideController;
    }

    public LandscapeViewHost getHost () {
        return header.getMainController().getLandscapeHostController().viewHost;
    }

    /**
     * A non-null value is accepted only when none is held; passing null clears it.
     */
    public void setGuideController(HelpBubble value) {
        if (value != null && this.guideController != null) throw new RuntimeException("myGuideController is already set");
        this.guideController = value;
    }

    public void setup () {
        float stageScale = this.header.getMainController().getLandscapeHostController().viewHost.getStage().getUiManager().scale;

        TextureAtlas atlas = yo.lib.mp.gl.core.CoreContext.getThreadInstance().uiAtlas;

        Button theme = header.getView().landscapeButton;
        // In mode 2 the button is hidden but still fully configured.
        boolean hideButton = this.header.getMainController().getMode() == 2;
        if (hideButton) {
            theme.setVisible(false);
        }
        theme.setMinWidth(header.padding * stageScale);
        theme.setMinHeight(header.padding * stageScale);
        theme.setWidth(header.getView().buttonWidth);

        Sprite drawable = new Sprite(atlas.getTexture("landscape"));
        drawable.setColor(0xffffff);
        theme.setIcon(drawable);

        theme.setAlphaKey("alpha");

        theme.onClick.add(this.buttonClickListener);
        // Computes the initial colour before option changes start arriving.
        updateGuideState();

        Options.getRead().onChange.subscribe(this.threadListener);
    }

    /**
     * Posts the click recording and options write to the main thread, then runs
     * openLandscapeAction, which posts its own task. The recording task is therefore queued first.
     */
    private EventListener buttonClickListener = new EventListener<Event>() {
        private Unit handle() {

            if (header.getMainController().isDisposed()) return null;

            AppSettings.markLandscapeButtonClicked();
            Options.getWrite().apply();
            return null;
        }

        @Override
        public void onEvent(Event event) {
            AppServices.getInstance().getMainThread().post(() -> handle());
            openLandscapeAction.run();
        }

    };


    private boolean forced;

    /**
     * Highlights the skin and forces the inverted icon regardless of click history; exitGuideMode
     * reverses both.
     */
    public void enterGuideMode() {
        Button theme = this.header.getView().landscapeButton;
        theme.getDefaultSkin().highlight();
        this.forced = true;
        updateGuideState();
    }

    public void exitGuideMode() {
        Button theme = this.header.getView().landscapeButton;
        theme.getDefaultSkin().unhighlight();
        this.forced = false;
        updateGuideState();
    }

    public Runnable onOpenLandscape;
    /**
     * Both fields start as the same Runnable; a click always runs openLandscapeAction, so
     * reassigning onOpenLandscape alone does not change what a click does.
     */
    public Runnable openLandscapeAction = this.onOpenLandscape = new Runnable() {
        private Unit handle() {

            // Does nothing while the main controller is locked. Restricted and demo builds open
            // the picker without analytics; other builds log the action and open the catalog.
            if (header.getMainController().isLocked()) {
                return null;
            }

            GuideHost guideHost = (GuideHost)header.getMainController().getScreenController();

            if (BuildFlags.restrictedBuild || BuildFlags.demoBuild) {
                guideHost.openLandscapePicker();
                return null;
            }
            HashMap<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("name", "button_open_landscape");
            Analytics.logEvent(AnalyticsKeys.ACTION, eventParams);
            guideHost.getLandscapeCatalog().open(null, null);
            return null;
        }

        @Override
        public void run() {
            AppServices.getInstance().getMainThread().post(() -> handle());
        }
    };
}
