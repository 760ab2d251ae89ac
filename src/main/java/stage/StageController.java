/*
 * Builds and owns the main screen's stage. Field initializers create the session, forecast model,
 * surface, landscape controller and view in declaration order; the constructor then registers a
 * date-change receiver and starts the first weather load. A location listener reloads the weather,
 * while refreshStage and navigate push the selected location to the landscape and the HUD and fire
 * events. Several getters are aliases for the same thread controller, host or view. dispose()
 * removes the listener and the receiver, disposes the view host and drops the GL thread
 * controller; it must run at most once, because unregistering a receiver twice throws.
 */
package stage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import app.browser.Browser;
import app.landscape.hud.LandscapeViewHost;
import app.navigation.GuideHost;
import app.navigation.PromoPurchase;

import app.dates.Ticker;

import components.AppComponents;

import landscape.LandscapeContext;

import location.LocationInfo;

import model.ForecastModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.thread.ThreadController;

import model.Session;

import view.ForecastView;

import weather.WeatherWebClient;

import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.mp.gl.core.GlResources;

/**
 * The main screen's stage: the GL stage with its landscape and HUD, the session and forecast it
 * shows, and the threads it runs on. GuideHost creates it; the HUD, the guides and navigation reach
 * everything through it.
 */
public class StageController {
    /** Fires when the stage is refreshed for the selected location. */
    public final EventDispatcher<Event> sessionEvent = new EventDispatcher<>();
    /** Fires when the stage pauses or resumes; onVisibilityChange is fired with it. */
    public final EventDispatcher<Event> pauseEvent = new EventDispatcher<>();
    /**
     * setPaused fires this after pauseEvent, so a listener of both sees pauseEvent first.
     */
    public final EventDispatcher<Event> onVisibilityChange = new EventDispatcher<>();
    /** Fires when the calendar day changes. */
    public final EventDispatcher<Event> onDayChange = new EventDispatcher<>();
    /** Fires when navigate() moves the stage to another root location. */
    public final EventDispatcher<Event> stageEvents = new EventDispatcher<>();
    /**
     * Keeps no state; each getAtlas call reads the UI atlas again.
     */
    public final AtlasTask tutorialAtlasTask = new AtlasTask();

    private final GuideHost host;
    private final int mode;
    private final ThreadController mainThread = new ThreadController();
    /**
     * Not final because dispose() sets it to null, which hasGlThreadController and isGlThreadReady
     * check.
     */
    private ThreadController glThread = new ThreadController();
    private final Session session = new Session();
    /**
     * Built from the session's clock, so session must be declared above this field, since Java
     * runs field initializers in textual order.
     */
    private final ForecastModel model = new ForecastModel(session.getClock());
    private final Surface surface = new Surface();
    /**
     * Passes this before the constructor body runs; Hud only stores the reference, so nothing is
     * read from it yet.
     */
    private final LandscapeController landscapeController = new LandscapeController(this);
    /**
     * ForecastView calls getSession() and getSurface() while it is constructed, which works only
     * because session and surface are initialized on earlier lines.
     */
    private final ForecastView view = new ForecastView(this);
    private final PromoPurchase purchase;
    /**
     * Starts true, so the first setPaused(false) counts as a change and fires both events.
     */
    private boolean paused = true;
    /**
     * disposing is set at the start of dispose() and disposed at its end, so isGlThreadReady turns
     * false before the teardown begins.
     */
    private boolean disposing;
    private boolean disposed;

    /** The selected location's weather is loaded at the start and on each change of the location. */
    private final EventListener<Event> locationListener = e -> loadWeather();

    /**
     * Fires onDayChange on each system date-changed broadcast until dispose() unregisters the
     * receiver.
     */
    private final BroadcastReceiver dayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDayChange.dispatch(new Event("dayChange"));
        }
    };

    /** mode is 1 on the main screen (its header has a search icon); 2 and 3 hide parts of the HUD. */
    public StageController(GuideHost host, int mode) {
        this.host = host;
        this.mode = mode;
        // The host's activity must already exist here, because the purchase and the receiver
        // registration below both use it.
        purchase = new PromoPurchase(host.getActivity());
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        // The overload with the export flag exists from API 33; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            host.getActivity().registerReceiver(dayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            host.getActivity().registerReceiver(dayReceiver, filter);
        }
        model.getLocation().onChange.add(locationListener);
        // The listener covers later location changes and this direct call covers the location
        // already selected, so the weather is loaded once at the start.
        loadWeather();
    }

    /**
     * getMainThread, getThreadController and getLoader are aliases that return the same
     * controller.
     */
    public ThreadController getMainThread() {
        return mainThread;
    }

    public ThreadController getThreadController() {
        return mainThread;
    }

    public ThreadController getLoader() {
        return mainThread;
    }

    /** Null once the stage is disposed. */
    public ThreadController getGlThreadController() {
        return glThread;
    }

    /**
     * Alias of getGlThreadController, so it also returns null after dispose().
     */
    public ThreadController getGlController() {
        return glThread;
    }

    public boolean hasGlThreadController() {
        return glThread != null;
    }

    /**
     * Turns false as soon as dispose() starts, while hasGlThreadController keeps reading true
     * until glThread is cleared near the end.
     */
    public boolean isGlThreadReady() {
        return glThread != null && !disposing;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isDisposing() {
        return disposing;
    }

    /** True until the first landscape is shown. */
    public boolean isLoading() {
        // refreshStage relies on this to select the first landscape even when reload is false.
        return view.model.landscape.getLandscape() == null;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Called by GuideHost as the screen pauses and resumes. */
    public void setPaused(boolean paused) {
        // A repeated call with the same value returns early, so the session and the listeners see
        // each change only once.
        if (this.paused == paused) return;
        this.paused = paused;
        // The session is paused or resumed before the events fire, so listeners already see its
        // new state.
        session.setPaused(paused);
        pauseEvent.dispatch(new Event("pause"));
        onVisibilityChange.dispatch(new Event("visibilityChange"));
    }

    /** True while the HUD locks input, e.g. for the alarm prompt. */
    public boolean isLocked() {
        // Asks the view host on every call, so the view host must be set before this is used.
        return landscapeController.viewHost.isInputLocked();
    }

    public int getMode() {
        return mode;
    }

    public Session getSession() {
        return session;
    }

    /**
     * getFragment, getScreenController and getHost return the same GuideHost under different
     * names.
     */
    public GuideHost getFragment() {
        return host;
    }

    public GuideHost getScreenController() {
        return host;
    }

    public GuideHost getHost() {
        return host;
    }

    /** WeatherButton reaches the main controller through the stage; it is the stage itself. */
    public StageController getController() {
        return this;
    }

    public Activity getActivity() {
        return host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public Surface getSurface() {
        return surface;
    }

    public ForecastView getView() {
        return view;
    }

    public ForecastView getStageView() {
        return view;
    }

    public Hud getHud() {
        return landscapeController.hud;
    }

    public LandscapeController getLandscapeController() {
        return landscapeController;
    }

    public LandscapeController getLandscapeHostController() {
        return landscapeController;
    }

    public LandscapeContext getLandscape() {
        // Goes through the view host, so selectLandscape, getTicker and refreshStage also need the
        // view host to be set.
        return landscapeController.viewHost.getLandscapeContext();
    }

    public LandscapeContext getLandscapeContext() {
        return getLandscape();
    }

    public StageModel.LandscapeSource getLandscapes() {
        return view.model.landscapeSource;
    }

    /** Shows the landscape; with preview set, the HUD offers to keep or cancel it. */
    public void selectLandscape(String landscapeId, boolean preview) {
        // The flag is set on the landscape context first, and then the host selects the landscape
        // by id; refreshStage always passes false.
        getLandscape().previewMode = preview;
        view.model.landscape.selectLandscape(landscapeId);
    }

    public ForecastModel getModel() {
        return model;
    }

    public ForecastModel.MomentModel getMomentModel() {
        return model.getMomentModel();
    }

    public Playback getPlayback() {
        // The player comes from the view's TimeNavigator, so it is the same Playback that
        // TimeNavigator.reset() stops.
        return view.timer.getPlayer();
    }

    public TimeNavigator getTimeNavigator() {
        return view.timer;
    }

    public Ticker getTicker() {
        return getLandscape().ticker;
    }

    /** The HUD's layout: validate() lays it out now. */
    public LandscapeViewHost getLayoutController() {
        return landscapeController.viewHost;
    }

    public PromoPurchase getPurchase() {
        return purchase;
    }

    /** There is no in-app browser, so the url opens in the system browser either way. */
    public void openUrl(String url, boolean inApp) {
        Browser.open(host.getActivity(), Uri.parse(url));
    }

    /** Selects the location and shows it as the new root, which clears the back stack. */
    public void navigate(String locationId, boolean apply) {
        // The order matters: the location is selected and refreshed before refreshStage reads it
        // back, and the "root" event fires only after the stage shows the new location.
        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
        info.selectLocation(locationId, apply);
        info.refresh();
        // Passes reload as true, so the landscape is selected again even when one is already
        // shown.
        refreshStage(true);
        stageEvents.dispatch(new Event("root"));
    }

    /** Shows the selected location: its landscape (reloaded when asked), if it has one, and the HUD. */
    public void refreshStage(boolean reload) {
        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
        // A null id means the location has no landscape, and in that case the landscape already
        // shown stays.
        String landscapeId = AppComponents.getInstance().getLandscapeRepository().getLandscapeId(info.getId());
        // For example, with reload false and a landscape already shown, the selection is skipped;
        // with no landscape yet, it runs either way.
        if (landscapeId != null && (reload || isLoading())) {
            selectLandscape(landscapeId, false);
        }
        // The HUD refresh and the session event run whether or not a landscape was selected.
        landscapeController.viewHost.refresh();
        sessionEvent.dispatch(new Event("session"));
    }

    /** Loads the selected location's weather from the app's server; its widgets re-read it when it comes. */
    private void loadWeather() {
        // Passes the moment model's weather object for the client to fill, and a callback that
        // fires the moment model's change event.
        WeatherWebClient.load(model.getLocation(), getMomentModel().weather,
                () -> getMomentModel().onChange.dispatch(new Event("change")));
    }

    /** A change event of the location loads its weather again. */
    public void requestWeatherUpdate() {
        AppComponents.getHostModel().getLandscapeModel().getLocationInfo().refresh();
    }

    /** Weather reports are collected on the app's server, so its report page is opened. */
    public void reportWeather() {
        // Builds the page address from the landscape server's base URL, the same base that
        // TileSource uses.
        openUrl(LandscapeWebClient.getServerUrl() + "/report", false);
    }

    public void dispose() {
        // Set first, so any work that checks isGlThreadReady during the rest of the teardown sees
        // false.
        disposing = true;
        // The listener and the receiver are removed before the view host is disposed, so no new
        // weather load or day event starts during the teardown.
        model.getLocation().onChange.remove(locationListener);
        host.getActivity().unregisterReceiver(dayReceiver);
        landscapeController.viewHost.dispose();
        // After this, getGlThreadController and getGlController return null.
        glThread = null;
        disposed = true;
    }

    /** The tutorial images; they come with the UI atlas. */
    public static final class AtlasTask {
        public TextureAtlas getAtlas() {
            // Reads uiAtlas from GlResources.getThreadInstance() on every call; nothing is cached.
            return GlResources.getThreadInstance().uiAtlas;
        }
    }
}
