/*
 * Checks the HUD panels of a launched main screen: time bar and time label, forecast and
 * precipitation, info flow, swipe panel, live, restore and pull-to-update controls, landscape and
 * preview panels, pause, slider and alarm prompt. Each test starts through the AppStart rule and
 * then acts either with motion events sent to the root stage or by changing models and settings
 * directly. After acting it runs the main looper for a set number of milliseconds, so animations
 * and posted work have finished. Private state is read and written by reflection through get and
 * set. Where a network reply is needed, a LandscapeServer over a temporary folder serves it, and
 * its URL is set in a system property that is cleared afterwards.
 */
package app.landscape.hud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import app.AnalyticsKeys;
import app.dates.DateRange;
import app.guide.StageTipGuide;

import clock.ClockState;

import components.AppComponents;

import controls.SliderControl;

import diagnostics.Analytics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.UiControl;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.task.Task;
import rs.lib.mp.time.Moment;

import settings.AppSettings;
import settings.HudSettings;
import settings.RemoteSettings;

import sale.SaleState;

import server.LandscapeServer;

import stage.StageController;

import testing.AppStart;

import weather.Precipitation;

import yo.lib.gl.stage.LandscapeChangeEvent;
import yo.lib.gl.stage.LandscapeHost;
import yo.lib.gl.ui.TimeLabel;
import yo.lib.gl.ui.timeBar.TimeBar;
import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.model.repository.Options;
import yo.lib.mp.gl.landscape.core.Landscape;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;

/** The HUD panels of the started main screen, driven through the stage's touches and models. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    /**
     * Starts the app for each test and supplies the texts and await helpers.
     */
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by start(). Models are read through stage, panels through hud.
     */
    private StageController stage;
    private LandscapeViewHost hud;

    private void start(String locationId) {
        stage = app.launch(locationId == null ? null : new Intent().putExtra("locationId", locationId)).getStage();
        hud = stage.getHud().getLandscapeView();
        // Events from the launch are cleared, so event checks see only what the test did.
        Analytics.events.clear();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs whatever falls due; idle(0) runs
        // only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float x, float y) {
        // Coordinates are in stage space, and the pointer button is always 0.
        stage.getView().getStage().dispatchMotion(new RsMotionEvent(action, x, y, 0));
    }

    /** Presses at (x, y), moves in four steps to (x1, y1) and releases there. */
    private void drag(float x, float y, float x1, float y1) {
        touch(RsMotionEvent.ACTION_DOWN, x, y);
        // Sends moves at a quarter, half, three quarters and the end. When start equals end no
        // move is sent, so tap becomes a plain down and up. Example: from y 100 to -40 the moves
        // go to 65, 30, -5 and -40.
        for (int i = 1; i <= 4 && (x != x1 || y != y1); i++) {
            touch(RsMotionEvent.ACTION_MOVE, x + (x1 - x) * i / 4, y + (y1 - y) * i / 4);
        }
        touch(RsMotionEvent.ACTION_UP, x1, y1);
        // Runs work posted by the release before the caller asserts.
        idle(0);
    }

    private void tap(DisplayObject o) {
        Point p = o.localToGlobal(new Point(o.getWidth() / 2, o.getHeight() / 2), new Point());
        drag(p.x, p.y, p.x, p.y);
    }

    /** A field the engine stand-in keeps without a getter. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            // Casts to whatever type the caller assigns; a wrong type fails with
            // ClassCastException at the call site.
            return (T) field(o, name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object o, String name, Object value) {
        try {
            field(o, name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Searches by name from the runtime class upward, and the most derived match wins. Past
        // Object the superclass is null, which ends the loop with NoSuchFieldException.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts in o's subtree, in tree order. */
    private static List<String> texts(DisplayObject o) {
        // o's own texts come first, then each child's subtree depth first, so a parent's text
        // comes before its children's.
        List<String> texts = new ArrayList<>(AppStart.texts(o));
        for (DisplayObject c : o instanceof Container ? ((Container) o).getChildren() : List.<DisplayObject>of()) {
            texts.addAll(texts(c));
        }
        return texts;
    }

    private static void fireDayLimit(int days) {
        RemoteSettings.setLong("limited_day_count", days);
        // Sets the remote day limit and fires the limit's change event by hand, then runs the
        // posted work.
        SaleState.instance.getLimit().onChange.dispatch(new Event("change"));
        idle(0);
    }

    @Test
    public void timeBarFollowsForecastMomentAndWritesUserChangesToModel() {
        start(null);
        TimeBar bar = hud.getTimeBarHost().getTimeBar();
        // obtainTimeBar hands back the existing bar rather than making a new one.
        assertSame(bar, hud.getTimeBarHost().obtainTimeBar());
        Moment forecast = stage.getModel().getForecast().moment;
        int[] writes = {0};
        // Counts changes on the moment model. This tells a write back to the model apart from the
        // bar simply following a moment.
        stage.getMomentModel().onChange.add((EventListener<Event>) e -> writes[0]++);
        forecast.setTimeMs(1_700_000_000_000L);
        assertEquals(1_700_000_000_000L, bar.getMoment().getTimeMs());
        // The bar follows the forecast moment without writing to the moment model; a change made
        // on the bar's own moment does write.
        assertEquals(0, writes[0]);
        bar.getMoment().setLive(true);
        assertTrue(forecast.isLive());
        assertEquals(1, writes[0]);
        bar.getMoment().setTimeMs(1_800_000_000_000L);
        // A time set on the bar also moves the session clock and the forecast panel's moment.
        assertEquals(1_800_000_000_000L, stage.getSession().getClock().moment.getTimeMs());
        assertEquals(1_800_000_000_000L, hud.getForecastController().getPanel().getMoment().getTimeMs());
        // The 600 ms wait matches the slide time that the live button test waits for before
        // tapping.
        idle(600);
        tap(hud.getLiveButtonController().getButton());
        assertTrue(bar.getMoment().isLive());

        fireDayLimit(3);
        // limitedDayCount is private; the cast unboxes the Integer that get returns.
        assertEquals(3, (int) get(bar, "limitedDayCount"));
        AppSettings.setBoolean("time_bar_tomorrow_visible", false);
        // A setting reaches the bar's private tomorrowVisible only after
        // Options.getWrite().apply() and an idle.
        Options.getWrite().apply();
        idle(0);
        assertFalse(get(bar, "tomorrowVisible"));
    }

    @Test
    public void timeIndicatorShowsDateForPromptPastRangeOrOtherDayWhileClosed() {
        start(null);
        TimeLabel label = hud.getPanel().getTimeIndicator().getTimeLabel();
        ClockState clock = stage.getSession().getClock();
        // A day is 24 × 60 × 60 × 1000 = 86 400 000 ms.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // The forecast range ended two days ago, so any non-live time falls past it and the date
        // shows.
        stage.getSession().getEntry().weather.forecast.range = new DateRange(now - 3 * day, now - 2 * day);
        clock.moment.setLive(false);
        assertTrue(get(label, "dateVisible"));
        // The range runs from yesterday to three days ahead and the clock is two days ahead. The
        // time is inside the range, so there is no date and the column animates.
        stage.getSession().getEntry().weather.forecast.range = new DateRange(now - day, now + 3 * day);
        clock.moment.setTimeMs(now + 2 * day);
        assertFalse(get(label, "dateVisible"));
        assertTrue(get(label, "animateColumn"));
        // A drag from y 100 to -40 closes the panel. After 1 s the swipe state is 1, and with the
        // panel closed the date shows even inside the range while the column stops animating.
        drag(40, 100, 40, -40);
        idle(1000);
        assertEquals(1, hud.getSwipeController().getState());
        assertTrue(get(label, "dateVisible"));
        assertFalse(get(label, "animateColumn"));
        // Going live hides the date. With the prompt active, a non-live time shows the date again,
        // and the column still does not animate.
        clock.moment.setLive(true);
        assertFalse(get(label, "dateVisible"));
        hud.setPromptActive(true);
        clock.moment.setLive(false);
        assertTrue(get(label, "dateVisible"));
        assertFalse(get(label, "animateColumn"));
    }

    @Test
    public void forecastPanelSyncsWithClockTakesDayLimitAndHeaderIsTranslated() {
        // German resources for the whole test, so the header title is the translated one.
        RuntimeEnvironment.setQualifiers("de-rDE");
        start(null);
        // The first text under the swipe panel's first child is the header title.
        assertEquals("Wettervorhersage", texts(hud.getSwipePanel().getChildren().get(0)).get(0));
        var panel = hud.getForecastController().getPanel();
        assertSame(panel, hud.getForecastController().ensurePanel());
        Moment clock = stage.getSession().getClock().moment;
        clock.setTimeMs(1_700_000_000_000L);
        assertEquals(1_700_000_000_000L, panel.getMoment().getTimeMs());
        panel.getMoment().setLive(true);
        assertTrue(clock.isLive());
        // The count is -1 before any limit has been fired.
        assertEquals(-1, (int) get(panel, "limitedDayCount"));
        fireDayLimit(5);
        assertEquals(5, (int) get(panel, "limitedDayCount"));
        // A limit change still queued when the panel goes is dropped.
        SaleState.instance.getLimit().onChange.dispatch(new Event("change"));
        hud.getForecastController().dispose();
        idle(0);
    }

    @Test
    public void precipitationChanceTitleAndPercentFollowMomentModel() {
        start(null);
        UiControl view = hud.getPrecipitation().getView();
        assertFalse(view.isVisible());
        Precipitation p = stage.getMomentModel().weather.current.precipitation;
        // A chance of 0.125 is shown as 13%, so a half rounds up here.
        p.chance = 0.125f;
        p.mode = "snow";
        // Setting a new Moment is what makes the view read the weather again.
        stage.getMomentModel().setMoment(new Moment());
        assertTrue(view.isVisible());
        assertEquals(Arrays.asList("Snow chance", "13%"), texts(view));
        p.chance = 0.35f;
        // A null mode gives the generic Precipitation title.
        p.mode = null;
        stage.getMomentModel().setMoment(new Moment());
        assertEquals(Arrays.asList("Precipitation chance", "35%"), texts(view));
        hud.setPromptActive(true);
        assertFalse(view.isVisible());
    }

    @Test
    public void infoFlowKeepsItemOrderStacksVisibleItemsAndOpensSettingsOnStateTap() {
        start(null);
        List<DisplayObject> items = ((Container) hud.getInfoFlowController().infoFlow).getChildren();
        // The four items keep a fixed order: pause handler, preview panel, weather state panel,
        // visibility slider.
        assertEquals(Arrays.asList(StagePauseHandler.class, LandscapePreviewPanel.class,
                yo.lib.gl.ui.weather.WeatherStatePanel.class, VisibilitySliderWidget.class),
                Arrays.asList(items.get(0).getClass(), items.get(1).getClass(), items.get(2).getClass(), items.get(3).getClass()));
        ((UiControl) items.get(0)).setSize(40, 30);
        idle(0);
        // The gap is 4 units times the UI scale. Example: scale 2 gives 8, and with item 2 at
        // height 50 the flow is 30 + 8 + 50 + 8 = 96 high, trailing gap included.
        float top = items.get(0).getY(), gap = 4 * hud.getStage().getUiManager().scale;
        assertEquals(top + 30 + gap, items.get(2).getY(), 0);
        assertEquals(30 + gap + items.get(2).getHeight() + gap, hud.getInfoFlowController().infoFlow.getHeight(), 0);
        tap(items.get(2));
        // Tapping the weather state panel opens the app-details settings screen.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        hud.setPromptActive(true);
        assertFalse(hud.getInfoFlowController().infoFlow.isVisible());
    }

    @Test
    public void swipePanelClosesAndOpensWithProgressAndStartsSwipeGuideOnFirstClose() {
        start(null);
        SwipeablePanel panel = hud.getSwipePanel();
        float distance = hud.getSwipeController().getSwipeDistance();
        touch(RsMotionEvent.ACTION_DOWN, 40, 100);
        // Moving up a quarter of the swipe distance leaves progress at 0.75, so progress runs from
        // 1 when open to 0 when closed.
        touch(RsMotionEvent.ACTION_MOVE, 40, 100 - distance / 4);
        assertEquals(0.75f, (float) get(panel, "progress"), 0.01f);
        // Going 50 past the full distance holds the panel at -distance with progress 0.
        touch(RsMotionEvent.ACTION_MOVE, 40, 100 - distance - 50);
        assertEquals(-distance, panel.getY(), 1);
        assertEquals(0f, (float) get(panel, "progress"), 0);
        touch(RsMotionEvent.ACTION_UP, 40, 0);
        idle(1000);
        assertFalse(panel.isOpen());
        // Closing sets HUD state 1 and stores the HUD as closed. On this first close it also
        // starts a StageTipGuide.
        assertEquals(1, hud.getHudState());
        assertFalse(HudSettings.isHudOpen());
        assertTrue(stage.getHost().getGuideController().getCurrent() instanceof StageTipGuide);

        DisplayObject temperature = hud.getHudElements().getTemperatureIndicator();
        // A press and release just inside the temperature indicator's top-left corner opens the
        // panel and records the tutorial completion event.
        touch(RsMotionEvent.ACTION_DOWN, temperature.getX() + 1, temperature.getY() + 1);
        touch(RsMotionEvent.ACTION_UP, temperature.getX() + 1, temperature.getY() + 1);
        idle(1000);
        assertTrue(panel.isOpen());
        assertEquals(1f, (float) get(panel, "progress"), 0);
        assertTrue(HudSettings.isHudOpen());
        assertTrue(Analytics.events.contains("fb_mobile_tutorial_completion"));

        // Showing right after hiding still leaves the panel hidden after 1 s. A separate show
        // afterwards brings it back at y 0.
        panel.setVisibleAnimated(false);
        panel.setVisibleAnimated(true);
        idle(1000);
        assertFalse(panel.isVisible());
        panel.setVisibleAnimated(true);
        idle(1000);
        assertTrue(panel.isVisible());
        assertEquals(0, panel.getY(), 0);
    }

    /** A flick up, then Back at once, closes the screen; nothing starts on it afterwards. */
    @Test
    public void flickThenBackClosesTheScreen() {
        start(null);
        drag(40, 100, 40, -40);
        // Passes if the Back press, the lifecycle steps through destroy and the second of queued
        // work all throw nothing.
        app.controller().get().onBackPressed();
        app.controller().pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void liveButtonSlidesInOffLiveAndTapReturnsToLive() {
        start(null);
        LiveButtonController live = hud.getLiveButtonController();
        DisplayObject box = live.getContainer();
        // off is the resting x while the clock is live.
        float off = box.getX();
        Moment clock = stage.getSession().getClock().moment;
        clock.setLive(false);
        idle(600);
        // Off live, the button slides in within 600 ms to 16 units times the UI scale.
        assertEquals(16 * hud.getStage().getUiManager().scale, box.getX(), 0.01f);
        // An active prompt slides it back out. A tap after the prompt ends returns the clock to
        // live, and the button leaves.
        hud.setPromptActive(true);
        idle(600);
        assertEquals(off, box.getX(), 0.01f);
        hud.setPromptActive(false);
        idle(600);
        tap(live.getButton());
        assertTrue(clock.isLive());
        idle(600);
        assertEquals(off, box.getX(), 0.01f);

        // skipNextChange keeps the button from moving on the next live change.
        live.skipNextChange();
        clock.setLive(false);
        idle(600);
        assertEquals(off, box.getX(), 0.01f);
        // A new on-position of 40 moves the off-live button there.
        live.setOnPosition(40);
        idle(600);
        assertEquals(40, box.getX(), 0.01f);
    }

    @Test
    public void pullPastSixtyDpRequestsWeatherUpdateAndIndicatorFollowsDrag() throws Exception {
        // The server answers each location id with weather/<id>.json. w1 has rain, w2 has snow and
        // a forecast range long past, and w3 has no file.
        File files = tmp.newFolder(), weather = new File(files, "weather");
        weather.mkdir();
        Files.writeString(new File(weather, "w1.json").toPath(), "{\"precipitation\": {\"chance\": 0.35, \"mode\": \"rain\"}}");
        Files.writeString(new File(weather, "w2.json").toPath(), "{\"precipitation\": {\"chance\": 0.6, \"mode\": \"snow\"}, "
                + "\"forecast\": {\"start\": \"2020-01-01T00:00:00Z\", \"end\": \"2020-01-11T00:00:00Z\"}}");
        LandscapeServer server = new LandscapeServer(0, files);
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            // The server and the property are torn down even if pullAndWeather fails.
            pullAndWeather(weather);
        } finally {
            server.stop();
            System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
        }
    }

    /** Each location's weather from the server; a pull loads it again. */
    private void pullAndWeather(File weather) throws Exception {
        start("w1");
        UiControl chance = hud.getPrecipitation().getView();
        TimeLabel label = hud.getPanel().getTimeIndicator().getTimeLabel();
        // Polls until the view shows the server's rain values.
        AppStart.await(() -> texts(chance).equals(Arrays.asList("Rain chance", "35%")));
        assertFalse(get(label, "dateVisible"));
        // The file is changed on disk, so a reload can be recognised by the 80%.
        Files.writeString(new File(weather, "w1.json").toPath(), "{\"precipitation\": {\"chance\": 0.8, \"mode\": \"rain\"}}");
        ColorizedIconWidget indicator = (ColorizedIconWidget) hud.getPullToUpdateController().getPullIndicator();
        // base is 48 dp in pixels, where the indicator rests.
        float density = stage.getContext().getResources().getDisplayMetrics().density, base = 48 * density;
        int[] updates = {0};
        AppComponents.getHostModel().getLandscapeModel().getLocationInfo().onChange.add((EventListener<Event>) e -> updates[0]++);
        // A 50 dp pull released short of the threshold triggers no reload.
        drag(40, 250, 40, 250 + 50 * density);
        idle(1000);
        assertEquals(0, updates[0]);

        touch(RsMotionEvent.ACTION_DOWN, 40, 250);
        touch(RsMotionEvent.ACTION_MOVE, 40, 250 + 100 * density);
        // Held at a 100 dp pull, the indicator sits at base plus the pull and is fully opaque.
        // Example: density 2 gives 96 + 200 = 296.
        assertEquals(base + 100 * density, indicator.getY(), 0.01f);
        assertEquals(1f, indicator.getAlpha(), 0);
        // Released past the threshold: location info changes once, the reload shows 80%, the
        // action event is recorded, and the indicator is back at base and transparent.
        touch(RsMotionEvent.ACTION_UP, 40, 250 + 100 * density);
        idle(1000);
        assertEquals(1, updates[0]);
        AppStart.await(() -> texts(chance).contains("80%"));
        assertTrue(Analytics.events.contains(AnalyticsKeys.ACTION));
        assertEquals(base, indicator.getY(), 0.01f);
        assertEquals(0f, indicator.getAlpha(), 0);

        // The UI manager's private style map is changed in place and its change event fired, and
        // the icon takes the new colour. Once the indicator is removed from the hud it keeps the
        // old colour.
        Map<String, Number> style = get(hud.getStage().getUiManager(), "style");
        style.put("color", 0x123456);
        hud.getStage().getUiManager().getOnChange().dispatch(new Event("change"));
        assertEquals(0x123456, (int) get(indicator.icon, "color"));
        hud.removeChild(indicator);
        style.put("color", 0xabcdef);
        hud.getStage().getUiManager().getOnChange().dispatch(new Event("change"));
        assertEquals(0x123456, (int) get(indicator.icon, "color"));

        // w2 loads snow at 60%, and because its range is past, the date shows. w3 has no file, so
        // the view hides.
        app.newIntent(new Intent().putExtra("locationId", "w2"));
        AppStart.await(() -> texts(chance).equals(Arrays.asList("Snow chance", "60%")));
        assertTrue(get(label, "dateVisible"));
        app.newIntent(new Intent().putExtra("locationId", "w3"));
        AppStart.await(() -> !chance.isVisible());
    }

    @Test
    public void landscapePanelShowsLoadingThenErrorWithRetry() {
        start(null);
        LandscapeHost host = stage.getView().model.landscape;
        Landscape old = host.getLandscape();
        // A new landscape built on the same main info.
        Landscape failing = new Landscape(hud.getStage(), old.getInfo().mainInfo);
        int[] runs = {0};
        set(failing, "contentTask", new Task() {
            @Override
            protected void doRun() throws Exception {
                if (runs[0]++ == 0) throw new Exception("No connection");
            }
        });
        // The switch event makes the panel follow the failing landscape, and starting its task
        // shows the loading text at once.
        host.onLandscapeSwitch.dispatch(new LandscapeChangeEvent(old, failing));
        LandscapePanel panel = hud.getLandscapePanel();
        failing.getContentTask().start();
        assertTrue(panel.isVisible());
        assertEquals("Loading landscape...", texts(panel).get(0));
        idle(0);
        List<DisplayObject> parts = ((Container) panel.getContent()).getChildren();
        // After the idle the failure shows the landscape name and the error, and Retry is offered:
        // child 1 is hidden and child 2 is visible.
        assertEquals(Arrays.asList("Landscape \"Ocean\"\nNo connection", "Retry"), texts(panel));
        assertFalse(parts.get(1).isVisible());
        assertTrue(parts.get(2).isVisible());
        // Retry runs the task again, which now succeeds: two runs, and the panel and button are
        // hidden.
        tap(parts.get(2));
        idle(0);
        assertEquals(2, runs[0]);
        assertFalse(panel.isVisible());
        assertFalse(parts.get(2).isVisible());
    }

    @Test
    public void previewPanelOffersSelectAndCancel() {
        start("5128581");
        // Child 1 of the info flow is the preview panel, following the order checked in the info
        // flow test.
        LandscapePreviewPanel preview = (LandscapePreviewPanel) ((Container) hud.getInfoFlowController().infoFlow).getChildren().get(1);
        assertFalse(preview.isVisible());
        stage.selectLandscape("village", true);
        idle(0);
        assertTrue(preview.isVisible());
        assertEquals(Arrays.asList("Landscape - Preview", "Select", "Cancel"), texts(preview));
        // The buttons sit in child 1. In text order, index 0 is Select and index 1 is Cancel.
        List<DisplayObject> buttons = ((Container) preview.getChildren().get(1)).getChildren();
        tap(buttons.get(1));
        assertFalse(preview.isVisible());
        // Cancel hides the preview and leaves ocean as the shown landscape.
        assertEquals("ocean", stage.getView().model.landscape.getLandscape().getInfo().getId());

        stage.selectLandscape("village", true);
        idle(0);
        tap(buttons.get(0));
        assertFalse(preview.isVisible());
        // Select stores village for this location in the repository and keeps it shown.
        assertEquals("village", AppComponents.getInstance().getLandscapeRepository().getLandscapeId("5128581"));
        assertEquals("village", stage.getView().model.landscape.getLandscape().getInfo().getId());
    }

    @Test
    public void restoreButtonSlidesInWhileTransformedAndResetsThatOrientation() {
        start(null);
        RestoreViewController restore = hud.getRestoreViewController();
        Button button = restore.getButton();
        // hidden is the button's off-screen x at the start.
        float hidden = button.getX();
        // While the landscape is being transformed, the button slides in to 16 units times the
        // scale.
        hud.getLandscapeContext().setLandscapeTransforming(true);
        idle(600);
        assertTrue(restore.getShown());
        assertEquals(16 * hud.getStage().getUiManager().scale, button.getX(), 0.01f);

        LandscapeInfo info = hud.getLandscape().getInfo().mainInfo;
        // Both orientations get a transform. The tap clears orientation 1's and keeps orientation
        // 2's, firing one change.
        info.getOrientationInfo(1).transform = new float[9];
        info.getOrientationInfo(2).transform = new float[9];
        int[] changes = {0};
        info.onChange.add((EventListener<Event>) e -> changes[0]++);
        tap(button);
        assertNull(info.getOrientationInfo(1).transform);
        assertNotNull(info.getOrientationInfo(2).transform);
        assertEquals(1, changes[0]);

        hud.getLandscapeContext().setLandscapeTransforming(false);
        // After transforming stops, the button stays for at least 9 s and is gone by 11 s, back at
        // its hidden x and invisible.
        idle(9000);
        assertTrue(restore.getShown());
        idle(2000);
        assertFalse(restore.getShown());
        assertEquals(hidden, button.getX(), 0.01f);
        assertFalse(button.isVisible());
    }

    @Test
    public void stagePauseStopsLandscapeAndVisibilitySliderStoresDistance() {
        start(null);
        // Pausing the stage clears the landscape's private playing flag, and resuming sets it
        // again.
        stage.setPaused(true);
        idle(0);
        assertFalse(get(stage.getView().model.landscape, "playing"));
        stage.setPaused(false);
        idle(0);
        assertTrue(get(stage.getView().model.landscape, "playing"));

        // Child 3 is the visibility slider, hidden until option_visibility_slider is applied.
        VisibilitySliderWidget slider = (VisibilitySliderWidget) ((Container) hud.getInfoFlowController().infoFlow).getChildren().get(3);
        assertFalse(slider.isVisible());
        AppSettings.setBoolean("option_visibility_slider", true);
        Options.getWrite().apply();
        idle(0);
        assertTrue(slider.isVisible());
        // Presses near the top middle. A quarter-width drag left gives a value below 10000, which
        // is stored; a full-width drag right holds at 10000.
        Point p = slider.localToGlobal(new Point(slider.getWidth() / 2, 1), new Point());
        drag(p.x, p.y, p.x - slider.getWidth() / 4, p.y);
        assertEquals(slider.getValue(), SliderControl.storedDistance(), 0);
        assertTrue(slider.getValue() < 10000);
        drag(p.x, p.y, p.x + slider.getWidth(), p.y);
        assertEquals(10000, slider.getValue(), 0);
        assertEquals(10000, SliderControl.storedDistance(), 0);
    }

    @Test
    public void alarmPromptButtonsPulseInFourSecondCyclesAndTurnEveryTenthShake() {
        start(null);
        AlarmPrompt prompt = hud.getAlarmPrompt();
        prompt.show();
        // These fields hold the animators. Their target and icon are the buttons they move.
        Object pulse = get(prompt, "snoozeButton"), shake = get(prompt, "dismissButton");
        Button snooze = get(pulse, "target"), dismiss = get(shake, "icon");
        List<float[]> samples = new ArrayList<>();
        // On every tick, records the pulse's elapsed time, the snooze scale, the shake's elapsed
        // time and the dismiss rotation in radians.
        hud.getLandscapeContext().ticker.onTick.add((EventListener<Event>) e -> samples.add(new float[]{
                (long) get(pulse, "elapsed"), snooze.getScaleY(), (long) get(shake, "elapsedMillis"), get(dismiss, "rotation")}));
        // 30.6 s covers ten 3 s shake cycles, so cycle 9, from 27 to 30 s, is sampled.
        idle(30_600);
        float turn = 0, shook = 0;
        for (float[] s : samples) {
            // Scale stays within 1 to 1.2. In each 4 s pulse cycle it is 1.2 between 1210 and 1390
            // ms and 1 in the first 20 ms.
            assertTrue(s[1] >= 1 && s[1] <= 1.2001f);
            if (s[0] % 4000 > 1210 && s[0] % 4000 < 1390) assertEquals(1.2f, s[1], 0.001f);
            if (s[0] % 4000 < 20) assertEquals(1f, s[1], 0.01f);
            float degrees = Math.abs((float) Math.toDegrees(s[3]));
            // Rotation happens only in the first 600 ms of each 3 s cycle. Cycle 9 turns past 300
            // degrees, and every other cycle shakes to between 10 and 15.
            if (s[2] % 3000 > 600) assertEquals(0, degrees, 0);
            if ((long) (s[2] / 3000) % 10 == 9) turn = Math.max(turn, degrees);
            else shook = Math.max(shook, degrees);
        }
        // Pulse time passes 8000 ms, so more than two full cycles were checked.
        assertTrue(samples.get(samples.size() - 1)[0] > 8000);
        assertTrue(turn > 300);
        assertTrue(shook > 10 && shook <= 15.001f);
        // reset brings the rotation back to 0 and the scale to 1.
        prompt.reset();
        assertEquals(0f, (float) get(dismiss, "rotation"), 0);
        assertEquals(1f, snooze.getScaleY(), 0);
    }
}
