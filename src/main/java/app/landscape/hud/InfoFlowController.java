/*
 * Builds a vertical "info-flow" container of four controls (a StagePauseHandler kept as the
 * forecast panel, a landscape preview panel, a weather state panel and a slider widget kept as the
 * clock panel) and places it between the left time indicator and the right-side panel. The
 * constructor subscribes to each item's visibility and size changes, to host state changes and to
 * swipes. Each of these events leads to a re-layout or to a fresh check of whether the whole flow
 * is shown. arrangeItems stacks the visible items from a given y and sets the container height.
 * dispose removes every subscription and nulls the item list, so no other method may run after it.
 */
package app.landscape.hud;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import core.AppServices;
import platform.DebugFlags;

import components.AppComponents;

import kotlin.Unit;

import i18n.Translations;

import java.util.ArrayList;

import landscape.LandscapeContext;

import app.navigation.GuideHost;

import platform.BuildFlags;
import diagnostics.ErrorReporter;


import rs.lib.gl.ui.UiControl;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import settings.AppSettings;

import uikit.UiManager;

import weather.WeatherModel;

import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.TimeIndicator;
import yo.lib.gl.ui.weather.WeatherStatePanel;

public class InfoFlowController {
    private LandscapeViewHost host;
    private InfoPanel forecastPanel;
    private LandscapePreviewPanel secondaryPanel;
    private WeatherStatePanel statePanel;
    private VisibilitySliderWidget clockPanel;
    /**
     * Root container holding every item as a child; updateVisibility shows or hides the whole flow
     * through this control.
     */
    public UiControl infoFlow;
    /**
     * List order is the top-to-bottom order used by arrangeItems, and dispose walks the same list
     * to detach listeners.
     */
    private ArrayList<UiControl> items;

    public InfoFlowController(LandscapeViewHost host) {
        this.items = new ArrayList<>();
        this.host = host;
        final LandscapeContext context = host.getMainController().getLandscapeContext();

        UiControl holdItemsPanel = new UiControl();
        holdItemsPanel.name = "info-flow";
        this.infoFlow = holdItemsPanel;

        StagePauseHandler forecast = new StagePauseHandler(this.host);
        forecastPanel = forecast;
        this.items.add(forecast);

        secondaryPanel = new LandscapePreviewPanel(this.host);
        this.items.add(secondaryPanel);

        WeatherModel currentWeather = context.getWeather();
        this.statePanel = new WeatherStatePanel(currentWeather);
        // Error feedback is enabled only when the remote config flag is on and the build is
        // neither restricted nor demo.
        this.statePanel.showWeatherErrorFeedback = AppComponents.getInstance().getRemoteConfig().getBoolean("show_weather_error_feedback") && !BuildFlags.restrictedBuild && !BuildFlags.demoBuild;

        this.items.add(this.statePanel);
        this.statePanel.setHudReadConflict(this.host.isHudReadConflict());
        // The panel becomes editable and gets its action listeners only under a GuideHost screen,
        // because settingsListener casts the screen controller to GuideHost.
        boolean isGuide = host.getMainController().getScreenController() instanceof GuideHost;
        this.statePanel.setEditable(isGuide);
        if (isGuide) {
            this.statePanel.onAction.add(this.settingsListener);
            this.statePanel.onErrorAction.add(this.errorListener);
        }

        this.clockPanel = new VisibilitySliderWidget(host);
        UiManager uiManager = this.host.getStage().getUiManager();
        this.clockPanel.setFontStyle(uiManager.getTheme().getSmallFontStyle());
        this.items.add(this.clockPanel);

        // Both listeners are shared by all items, so a visibility or size change in any child
        // triggers the same full invalidation.
        int n = this.items.size();
        for (int i = 0; i < n; i++) {
            UiControl item = this.items.get(i);
            item.onVisibleChange.subscribe(this.visibleChangeListener);
            item.onResize.subscribe(this.resizeListener);
            holdItemsPanel.addChild(item);
        }

        // A swipe cancels any press in progress on the weather state panel.
        host.getTouchHost().getSwipeController().onSwipe.subscribe(this.cancelPressListener);
        host.onStateChange.subscribe(this.visibilityListener);
        // Sets the initial visibility at once instead of waiting for the first host state change.
        updateVisibility();
    }

    /**
     * Invalidates both the container and the host so layout runs again, then rechecks visibility,
     * since a child's change may come together with a host state change.
     */
    private void invalidateAll() {
        this.infoFlow.invalidate();
        this.host.invalidate();
        updateVisibility();
    }

    private EventListener<Event> visibleChangeListener = event -> onVisibleChanged(event);

    private void onVisibleChanged(Event e) {
        invalidateAll();
    }

    private EventListener<Event> resizeListener = event -> onResized(event);

    private void onResized(Event e) {
        invalidateAll();
    }

    /**
     * The flow is shown only when settings enable it (or the debug flag forces it), the host state
     * is 0 and the host is not covered. Example: setting on with host state 1 gives hidden.
     */
    private void updateVisibility() {
        boolean visible = DebugFlags.forceInfoFlow || AppSettings.isInfoFlowEnabled();
        if (visible) {
            visible = host.getState() == 0 && !host.isCovered();
        }
        infoFlow.setVisible(visible);
    }

    private final EventListener<Event> visibilityListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            updateVisibility();
        }
    };

    /**
     * Detaches and disposes every item before dropping the references, so none keeps calling back
     * into this controller.
     */
    public void dispose() {

        for (UiControl item : this.items) {
            item.onVisibleChange.unsubscribe(this.visibleChangeListener);
            item.onResize.unsubscribe(this.resizeListener);
            item.dispose();
        }

        this.items.clear();
        this.items = null;

        this.statePanel.onAction.remove(this.settingsListener);
        this.statePanel.onErrorAction.remove(this.errorListener);
        this.statePanel = null;

        this.forecastPanel = null;

        this.clockPanel = null;

        this.secondaryPanel = null;

        this.host.onStateChange.unsubscribe(this.visibilityListener);
        this.host.getTouchHost().getSwipeController().onSwipe.unsubscribe(this.cancelPressListener);
    }

    /**
     * Handles weather state panel actions on the main thread. "currentSettings" opens the current
     * settings; any other id is reported as unexpected and falls back to the general settings
     * screen.
     */
    private EventListener settingsListener = new EventListener<String>() {
        private Unit handle(String event) {
            GuideHost guideHost = (GuideHost)host.getMainController().getScreenController();

            if ("currentSettings".equals(event)) {
                guideHost.openCurrentSettings();
                return null;
            }

            ErrorReporter.report(new IllegalMonitorStateException("Unexpected event id"));
            guideHost.openSettings();
            return null;
        }

        public void onEvent(String event) {
            AppServices.getInstance().getMainThread().post(() -> handle(event));
        }
    };

    /**
     * Shows a dialog with the error's user message, or its detail message when the user message is
     * null.
     */
    private EventListener errorListener = new EventListener() {
        private Unit handle(RsError error) {
            Activity activity = host.getMainController().getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Translations.translate("Error"));
            String text = error.getUserMessage();
            String message = (text != null) ? text : error.getDetailMessage();
            builder.setMessage(message);
            builder.create().show();
            return null;
        }

        @Override
        public void onEvent(Object args) {
            // The error is read when the event fires, before posting, so the dialog shows the
            // error that was current at that moment even if the panel changes before the posted
            // task runs.
            RsError error = statePanel.getCurrentError();
            AppServices.getInstance().getMainThread().post(() -> handle(error));
        }
    };

    private EventListener cancelPressListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            statePanel.cancelPress();
        }
    };

    /**
     * Stacks visible items in list order starting at y, each one 4*scale below the previous. In
     * compact layout items are centred, and the clock is stretched. Otherwise each item is fitted
     * into the gap between the time indicator's right edge and the right part's left edge.
     */
    public void arrangeItems(float y) {

        float scale = this.host.getStage().getUiManager().scale;
        float itemYGap = 4 * scale;
        float stageX = 16 * scale;
        float stageWidth = this.host.getWidth();

        UiControl forecast = this.host.getForecastController().getPanel();
        // Validates the layout so the forecast panel's position and size read below are current.
        if (forecast.isVisible()) {
            this.host.getMainController().getLayoutController().validate();
        }

        int n = this.items.size();
        boolean isClock = false;
        float deltaY = 0;
        float widgetX = 0;
        float widgetY = y;
        for (int i = 0; i < n; i++) {
            UiControl item = this.items.get(i);
            if (!item.isVisible()) {
                continue;
            }

            isClock = item == this.clockPanel && this.clockPanel.isVisible();
            // Default is horizontal centring. Example: stage width 1080 and item width 300 give x
            // = 390.
            widgetX = stageWidth / 2 - item.getWidth() / 2;

            if (DebugFlags.compactLayout) {
                if (isClock) {
                    this.clockPanel.setWidth(stageWidth - stageX * 4);
                    widgetX = stageX * 2;
                }
            }
            else {

                // The right part is the weather panel while the details panel is open, and the
                // temperature indicator otherwise.
                UiControl secondaryInfoPart = this.host.getRightPanelController().getWeatherPanel();
                TemperatureIndicator indicator = this.host.getRightPanelController().getTemperatureIndicator();
                if (!this.host.getRightPanelController().getDetailsPanel().isOpen()) {
                    secondaryInfoPart = indicator;
                }
                // p is the distance from the right part to the stage's right edge, p2 is the time
                // indicator's right edge, and dx covers two margins. Example: width 1080, scale 2
                // (stageX 32, dx 64), right part at 800 (p 280), p2 300 leaves a free gap of 436.
                float p = stageWidth - secondaryInfoPart.getX();
                TimeIndicator timeIndicatorPart = this.host.getLeftPanelController().getTimeIndicator();
                float p2 = timeIndicatorPart.getX() + timeIndicatorPart.getWidth();
                float dx = stageX * 2;

                // Not enough room between the indicators: move below the forecast panel, then below the right part
                if (stageWidth - (p2 + p + dx) < item.getWidth()) {
                    float forecastRight = forecast.getX() + forecast.getWidth();
                    widgetY = forecast.getY();
                    // The last fallback ignores the left indicator and resets p to 0, so the item
                    // is tested against the full width and placed under the right part.
                    if (stageWidth - (forecastRight + p + dx) < item.getWidth()) {
                        widgetY = forecast.getY() + forecast.getHeight() + itemYGap;
                        if (stageWidth - (p + 0 + dx) < item.getWidth()) {
                            widgetY = secondaryInfoPart.getY() + secondaryInfoPart.getHeight() + itemYGap;
                            p = 0;
                        }
                    }
                }

                // Centres the item inside the free gap, shifted right by one margin. Continuing
                // the example with item width 200: 300 + 32 + 218 - 100 = 450, which passes both
                // clamps below.
                widgetX = p2 + stageX + (stageWidth - (p2 + p + dx)) / 2 - item.getWidth() / 2;
                // The item must end at least stageX left of the right part and may not start left
                // of 0.
                if (item.getWidth() + widgetX > secondaryInfoPart.getX() - stageX)
                    widgetX = secondaryInfoPart.getX() - stageX - item.getWidth();
                if (widgetX < 0)
                    widgetX = 0;

                // The clock is pinned at 200*scale and stretched to end dx short of the right
                // part.
                if (isClock) {
                    widgetX = 200 * scale;
                    this.clockPanel.setWidth(secondaryInfoPart.getX() - widgetX - dx);
                }
            }
            item.setX((int)(widgetX));
            item.setY((int)(widgetY));
            deltaY += item.getHeight() + itemYGap;
            // The next item's y restarts from y plus the accumulated heights, so a fallback drop
            // below the forecast or right part moves only the current item.
            widgetY = y + deltaY;
        }
        // The height includes one trailing gap after the last visible item; it is 0 when no item
        // is visible.
        this.infoFlow.setHeight(deltaY);
    }

    /**
     * Lets callers apply changed settings or flags to the flow's visibility.
     */
    public void refresh() {
        updateVisibility();
    }

}
