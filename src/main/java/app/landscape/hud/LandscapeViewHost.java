/*
 * Builds and lays out the whole HUD drawn over the landscape. The constructor creates each
 * controller and adds its view in drawing order, either to this control or into the swipeable
 * panel, then restores the saved open or closed HUD. refresh derives the HUD state from the prompt
 * flag and the panel, notifying the dependent controllers and onStateChange only when the state
 * changes. doLayout positions every part from the header down and ends by dispatching
 * onAfterLayout. Stage add and remove hook the touch and resize listeners, and dispose unhooks the
 * model listeners and disposes the controllers.
 */
package app.landscape.hud;

import hud.HudElements;

import landscape.LandscapeContext;

import platform.BuildFlags;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.ContentBox;
import rs.lib.gl.ui.SwipeController;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

import settings.HudSettings;

import stage.Playback;
import stage.StageController;
import stage.StageModel;

import view.ForecastView;

import yo.lib.gl.stage.LandscapeHostTouchController;
import yo.lib.gl.ui.TemperatureIndicator;
import yo.lib.gl.ui.TimeIndicator;
import yo.lib.mp.gl.landscape.core.Landscape;

/**
 * The HUD over the landscape: the swipeable panel with the forecast panel and time bar, the time
 * indicator, the alarm prompt and the HUD state they share. HUD state 0 is the open panel, 1 the
 * panel swiped away and 2 a prompt over the HUD.
 */
public class LandscapeViewHost extends UiControl {
    /**
     * Fires only when refresh finds that the state value changed, not on every relayout.
     */
    public final EventDispatcher<Event> onStateChange = new EventDispatcher<>();
    /** Fires on each touch of the landscape view. */
    public final EventDispatcher<Event> onGlTouch = new EventDispatcher<>();
    /** Requests to hide the HUD, e.g. while another view covers it; any request covers the HUD. */
    public int hideRequestCount;
    private final EventDispatcher<Event> onAfterLayout = new EventDispatcher<>();
    private final StageController controller;
    private final LandscapeContext landscapeContext;
    private final SwipeablePanel swipePanel;
    private final ForecastPanelHolder forecastController;
    private final TimeBarController timeBarHost;
    private final TimeIndicatorController timeIndicatorController;
    private final AlarmPrompt alarmPrompt;
    private final HeaderController header;
    private final PrecipitationChanceWidget precipitation;
    private final LiveButtonController liveButton;
    private final WeatherButton weatherButton;
    private final LocationSearchBar searchBar;
    private final InfoFlowController infoFlow;
    private final PullToUpdateController pullToUpdate;
    private final RestoreViewController restoreView;
    private LandscapePanel landscapePanel;
    private final HudElements hudElements = new HudElements();
    private final LandscapeHostTouchController touchController = new LandscapeHostTouchController();
    private final Panel panel = new Panel();
    /**
     * The prompt takes priority over the panel: while this is true, the state is 2 whatever
     * position the panel is in.
     */
    private boolean promptActive;
    /**
     * Blocks only the swipe panel's touches; the controls added directly to this host stay
     * interactive.
     */
    private boolean inputLocked;
    /**
     * Starts at 0, the open panel, until refresh reads otherwise.
     */
    private int state;
    /**
     * Kept in fields so the same listener instances can be removed in doStageRemoved.
     */
    private final EventListener<Event> touchListener = e -> onGlTouch.dispatch(e);
    private final EventListener<Event> resizeListener = e -> fillStage();
    /** The time indicator re-reads the forecast range when the weather comes. */
    private final EventListener<Event> weatherListener;
    /** The landscape panel follows the landscape's loading, so it is created with the first landscape. */
    private final EventListener<Event> landscapeListener = e -> {
        // Only the first landscape switch creates the panel; later switches keep it.
        if (landscapePanel == null) {
            landscapePanel = new LandscapePanel(getStageModel().landscape);
            // Inserted just below the alarm prompt's view, so the prompt is still drawn above it.
            // This needs the prompt view to be a child already, which the constructor ensures
            // before subscribing.
            addChildAt(landscapePanel, getChildren().indexOf(getAlarmPrompt().getView()));
        }
    };

    public LandscapeViewHost(StageController controller) {
        this.controller = controller;
        name = "landscape-view";
        // Drags on the landscape itself (outside the HUD's controls) go to the touch controller.
        setInteractive(true);
        touchController.attach(this);
        // Registers this host with both the stage view and the landscape controller, so each can
        // reach the HUD.
        controller.getView().host = controller.getLandscapeController().viewHost = this;
        Stage stage = controller.getView().getStage();
        stage.addChild(this);
        landscapeContext = new LandscapeContext(this, stage);
        swipePanel = new SwipeablePanel(this);
        addChild(swipePanel);
        swipePanel.setAttached(true);
        forecastController = new ForecastPanelHolder(controller);
        // doLayout stacks the swipe panel's children in child order, so the order of adding
        // decides their vertical order. The weather panel is the exception: it is skipped there
        // and placed on the right.
        swipePanel.addChild(forecastController.ensurePanel());
        timeBarHost = new TimeBarController(controller);
        swipePanel.addChild(timeBarHost.obtainTimeBar());
        swipePanel.addChild(panel.weatherPanel);
        // The temperature stays on the HUD when the panel is swiped away; the inspector is in the panel.
        addChild(hudElements.getTemperatureIndicator());
        // "Tap the temperature to reveal weather information" (the swipe tutorial's hint).
        hudElements.getTemperatureIndicator().onClick.add((EventListener<Event>) e -> swipePanel.open());
        panel.weatherPanel.addChild(hudElements.getInspector());
        panel.weatherPanel.addChild(hudElements.getInspectorFolder());
        timeIndicatorController = new TimeIndicatorController(this);
        addChild(timeIndicatorController.ensureIndicator());
        header = new HeaderController(controller);
        addChild(header.requireActionButtons());
        // Inserted at index 0 so the header comes first in the stacked column.
        swipePanel.addChildAt(new WeatherForecastHeader(), 0);
        precipitation = new PrecipitationChanceWidget(this);
        swipePanel.addChild(precipitation.getView());
        liveButton = new LiveButtonController(this);
        addChild(liveButton.getContainer());
        weatherButton = new WeatherButton(controller);
        addChild(weatherButton);
        // The focusable location bar of the TV layout; phones show the header's location button.
        searchBar = new LocationSearchBar(controller);
        searchBar.setColorKey("color");
        searchBar.setAlphaKey("alpha");
        searchBar.setVisible(BuildFlags.isTv);
        addChild(searchBar);
        infoFlow = new InfoFlowController(this);
        addChild(infoFlow.infoFlow);
        pullToUpdate = new PullToUpdateController(this);
        addChild(pullToUpdate.getPullIndicator());
        restoreView = new RestoreViewController(this);
        addChild(restoreView.getButton());
        alarmPrompt = new AlarmPrompt(this);
        // Added last so the alarm prompt is drawn above the other HUD parts.
        addChild(alarmPrompt.createView());
        // Subscribed only after the alarm prompt exists, because the listener places the landscape
        // panel relative to the prompt's view.
        getStageModel().landscape.onLandscapeSwitch.add(landscapeListener);
        weatherListener = e -> timeIndicatorController.refresh();
        controller.getMomentModel().onChange.add(weatherListener);
        // The HUD starts as the user left it.
        if (!HudSettings.isHudOpen()) {
            // Moves the swipe controller straight to state 1 and runs the finish handler, so the
            // HUD state, layout and weather button match the saved closed HUD without playing a
            // swipe.
            swipePanel.getSwipeController().setState(1);
            onPanelSwipeFinish();
        }
    }

    public StageController getController() {
        return controller;
    }

    public StageController getMainController() {
        return controller;
    }

    public StageController getStageController() {
        return controller;
    }

    /** The stage view the HUD is shown in. */
    public ForecastView getYoStage() {
        return controller.getView();
    }

    public StageModel getStageModel() {
        return controller.getView().model;
    }

    public Landscape getLandscape() {
        return getStageModel().landscape.getLandscape();
    }

    public LandscapeContext getLandscapeContext() {
        return landscapeContext;
    }

    /** The landscape view's state: whether it is being transformed. */
    public LandscapeContext getLandscapeView() {
        return landscapeContext;
    }

    /** The clock that plays the shown time; stopping it leaves the moment where it is. */
    public Playback getClock() {
        return controller.getPlayback();
    }

    public boolean getHudReadConflict() {
        return hudReadConflict;
    }

    public boolean isHudReadConflict() {
        return hudReadConflict;
    }

    public int getHudState() {
        return state;
    }

    public int getState() {
        return state;
    }

    public int getHudMode() {
        return state;
    }

    /**
     * The HUD counts as covered whenever the count differs from zero, so each hide request needs
     * its matching release before the HUD shows again.
     */
    public boolean isCovered() {
        return hideRequestCount != 0;
    }

    public void setPromptActive(boolean value) {
        promptActive = value;
        // Refreshes at once, so the state becomes 2, or falls back to the panel's state, and the
        // dependents update in the same call.
        refresh();
    }

    public void setInputLocked(boolean value) {
        inputLocked = value;
        // Only the swipe panel's interactivity follows the lock.
        swipePanel.setInteractive(!value);
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    /** Re-reads the HUD state from the panel and the prompt and lays the HUD out again. */
    public void refresh() {
        // The prompt wins over the panel. A prompt with the panel open gives 2; no prompt and an
        // open panel gives 0; no prompt and a closed panel gives 1.
        int value = promptActive ? 2 : swipePanel.isOpen() ? 0 : 1;
        if (state != value) {
            state = value;
            // Only on a real change do the indicator, the precipitation widget and the live button
            // update and the listeners hear of it. The invalidate below runs on every call, so the
            // layout is redone even when the state is unchanged.
            timeIndicatorController.refresh();
            precipitation.refresh();
            liveButton.updateVisibility();
            onStateChange.dispatch(new Event("stateChange"));
        }
        invalidate();
    }

    public EventDispatcher<Event> getOnAfterLayout() {
        return onAfterLayout;
    }

    public SwipeablePanel getSwipePanel() {
        return swipePanel;
    }

    /** The control that takes the HUD's touches. */
    public SwipeablePanel getTouchHost() {
        return swipePanel;
    }

    public LandscapeViewHost getSwipeHost() {
        return this;
    }

    public SwipeController getSwipeController() {
        return swipePanel.getSwipeController();
    }

    /** The panel moves by itself; the HUD state changes only when a swipe finishes. */
    public void onPanelSwipeStart(float progress, boolean targetOpen) {
    }

    public void onPanelProgress(float progress) {
    }

    /** The weather button shows only while the panel is open. */
    public void onPanelSwipeFinish() {
        // The state is refreshed first, so the button's visibility update follows the finished
        // swipe.
        refresh();
        weatherButton.requestVisibilityUpdate();
    }

    public ForecastPanelHolder getForecastController() {
        return forecastController;
    }

    public TimeBarController getTimeBarHost() {
        return timeBarHost;
    }

    public Panel getPanel() {
        return panel;
    }

    public Panel getLeftPanelController() {
        return panel;
    }

    public Panel getRightPanelController() {
        return panel;
    }

    public HudElements getHudElements() {
        return hudElements;
    }

    public LandscapeHostTouchController getTouchController() {
        return touchController;
    }

    public AlarmPrompt getAlarmPrompt() {
        return alarmPrompt;
    }

    public HeaderController getHeaderController() {
        return header;
    }

    public PrecipitationChanceWidget getPrecipitation() {
        return precipitation;
    }

    public LiveButtonController getLiveButtonController() {
        return liveButton;
    }

    public WeatherButton getWeatherButton() {
        return weatherButton;
    }

    public LocationSearchBar getSearchBar() {
        return searchBar;
    }

    public InfoFlowController getInfoFlowController() {
        return infoFlow;
    }

    public PullToUpdateController getPullToUpdateController() {
        return pullToUpdate;
    }

    public RestoreViewController getRestoreViewController() {
        return restoreView;
    }

    /** Null until the first landscape is shown. */
    public LandscapePanel getLandscapePanel() {
        return landscapePanel;
    }

    /**
     * The header bar on top (the TV location bar under it); below it the time indicator with the
     * LIVE button on the left and the weather panel with the weather button on the right; the
     * swiped panel's other items stacked under them, the info flow beside or below; the pull
     * indicator under the header, the restore button bottom left, prompts centred.
     */
    @Override
    protected void doLayout() {
        // The margin is 16 density-independent pixels; at a dpScale of 2 it is 32 pixels.
        float w = getWidth(), margin = 16 * getStage().getUiManager().dpScale;
        ActionButtons bar = header.getActionButtons();
        bar.setSize(w, bar.buttonSize);
        // top is the running y below the header bar, which is one button size tall. The TV search
        // bar adds its height only when it is visible.
        float top = bar.buttonSize;
        searchBar.setY(top);
        if (searchBar.isVisible()) top += searchBar.getHeight();
        // The swipe panel covers the whole host; its items are positioned inside it below.
        swipePanel.setSize(w, getHeight());
        TimeIndicator indicator = timeIndicatorController.ensureIndicator();
        indicator.setX(margin);
        indicator.setY(top);
        DisplayObject live = liveButton.getContainer();
        live.setY(top + indicator.getHeight());
        liveButton.setOnPosition((int) margin);
        // The LIVE button slides between the margin when shown and minus its own width, just off
        // the left edge, when hidden.
        liveButton.setOffPosition((int) -live.getWidth());
        UiControl weather = panel.getWeatherPanel();
        hudElements.getInspectorFolder().setSize(bar.buttonSize, bar.buttonSize);
        weather.setSize(bar.buttonSize, bar.buttonSize);
        // The weather panel is a button-size square against the right margin, and the weather
        // button sits under it.
        weather.setX(w - weather.getWidth() - margin);
        weather.setY(top);
        weatherButton.setX(w - weatherButton.getWidth() - margin);
        weatherButton.setY(top + weather.getHeight());
        TemperatureIndicator temperature = hudElements.getTemperatureIndicator();
        temperature.setSize(bar.buttonSize, bar.buttonSize);
        // The temperature sits on the top row, directly left of the weather button's x.
        temperature.setX(weatherButton.getX() - temperature.getWidth());
        temperature.setY(top);
        // The stacked column starts under the lower of the two side columns. For example, a LIVE
        // bottom at 180 and a weather-button bottom at 200 gives y = 200.
        float y = Math.max(live.getY() + live.getHeight(), weatherButton.getY() + weatherButton.getHeight());
        for (DisplayObject item : swipePanel.getChildren()) {
            // Hidden items take no space, and the weather panel is already placed on the right.
            if (item == weather || !item.isVisible()) continue;
            item.setX(margin);
            item.setY(y);
            y += item.getHeight();
        }
        // The bottom y of the stacked column becomes the panel's swipe distance, so it grows with
        // each visible item.
        swipePanel.setSwipeDistance(y);
        infoFlow.arrangeItems(top);
        pullToUpdate.setOffsets(w / 2, top);
        Button restore = restoreView.getButton();
        restore.setY(getHeight() - restore.getHeight() - margin);
        restoreView.setShownX((int) margin);
        // Like the LIVE button, the restore button hides at minus its width, off the left edge.
        restoreView.setHiddenX((int) -restore.getWidth());
        // Centres the alarm prompt and the landscape panel. The landscape panel is null before the
        // first landscape and is skipped then.
        for (DisplayObject prompt : new DisplayObject[]{alarmPrompt.getView(), landscapePanel}) {
            if (prompt == null) continue;
            prompt.setX((w - prompt.getWidth()) / 2);
            prompt.setY((getHeight() - prompt.getHeight()) / 2);
        }
        // Dispatched after every position is set, so listeners read the final layout.
        onAfterLayout.dispatch(new Event("afterLayout"));
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        getStage().getInteractionManager().getTouchSignal().add(touchListener);
        getStage().onResize.add(resizeListener);
        // Sizes the host to the stage at once rather than waiting for the next resize.
        fillStage();
    }

    @Override
    protected void doStageRemoved() {
        getStage().getInteractionManager().getTouchSignal().remove(touchListener);
        getStage().onResize.remove(resizeListener);
        super.doStageRemoved();
    }

    private void fillStage() {
        setSize(getStage().getWidth(), getStage().getHeight());
    }

    @Override
    protected void doDispose() {
        // Removes the listeners from the stage and moment models, so those models no longer call
        // into this host after disposal.
        getStageModel().landscape.onLandscapeSwitch.remove(landscapeListener);
        controller.getMomentModel().onChange.remove(weatherListener);
        restoreView.detach();
        // The landscape panel exists only after the first landscape switch, hence the null check.
        if (landscapePanel != null) landscapePanel.dispose();
        pullToUpdate.dispose();
        infoFlow.dispose();
        liveButton.dispose();
        precipitation.dispose();
        header.dispose();
        timeIndicatorController.dispose();
        timeBarHost.dispose();
        forecastController.dispose();
        swipePanel.dispose();
        super.doDispose();
    }

    /** The HUD panel: the time indicator on the left, the weather part on the right. */
    public final class Panel {
        private final ContentBox weatherPanel = new ContentBox(null);

        public TimeIndicator getTimeIndicator() {
            // Goes through ensureIndicator, so it returns the same indicator the host lays out.
            return timeIndicatorController.ensureIndicator();
        }

        public UiControl getWeatherPanel() {
            return weatherPanel;
        }

        public TemperatureIndicator getTemperatureIndicator() {
            return hudElements.getTemperatureIndicator();
        }

        /** The panel that swipes the weather details open and closed. */
        public SwipeablePanel getDetailsPanel() {
            return swipePanel;
        }

        /** Takes the focus from controls that hide, such as the LIVE button. */
        public ContentBox getMainControl() {
            return weatherPanel;
        }
    }
}
