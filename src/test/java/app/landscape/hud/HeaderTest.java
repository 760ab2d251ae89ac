/*
 * Drives the started main screen's HUD header: each test launches the app through the AppStart
 * rule, sends pointer events into the root stage and reads state back, partly through reflection
 * on private fields. Touch positions are worked out from a display object's centre in stage
 * coordinates. Every touch drains the main looper, so work it posts has run before the next
 * assertion. Locale, build flags and the Home record are shared static state; tests change them
 * and the @After method puts them back. Remote and local settings are changed by writing their
 * SharedPreferences files directly.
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

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import app.navigation.LandscapeCatalog;

import diagnostics.Analytics;

import i18n.Translations;

import input.KeyEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import location.LocationInfo;

import locations.LandscapeManager;
import locations.LocationRecord;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.BuildFlags;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.Callout;
import rs.lib.gl.ui.ContentBox;
import rs.lib.mp.event.Event;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Stage;

import server.LandscapeServer;

import settings.RemoteSettings;

import stage.StageController;

import testing.AppStart;

import text.TextField;

import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.model.repository.Options;

/** The HUD header: bar, location button, search bar, landscape button, more menu, weather button. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTest {
    /**
     * Short names for the motion actions. The last argument of touch is the pointer button: tap
     * always uses 1, and some tests pass 3 to show that only a release with 1 counts.
     */
    private static final int DOWN = RsMotionEvent.ACTION_DOWN, MOVE = RsMotionEvent.ACTION_MOVE, UP = RsMotionEvent.ACTION_UP;
    /**
     * Text that the location button and the search bar show before any location is chosen.
     * Matching it exactly depends on the English locale that reset() restores.
     */
    private static final String SEARCH = "Tap to search for a location";

    /**
     * Launches the app for each test; start() goes through it.
     */
    @Rule
    public final AppStart app = new AppStart();
    /**
     * Per-test folder, removed by JUnit afterwards, that a local LandscapeServer serves from.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root stage of the latest start(). touch() dispatches into it, so start() must run before any
     * touch.
     */
    private Stage root;

    /**
     * Runs after every test and restores shared static state: English strings, both build flags
     * false, and a Home record with no region or feature code. Without it a test that changed any
     * of these would affect the tests after it.
     */
    @After
    public void reset() {
        Translations.setLocaleCode("en");
        BuildFlags.isTv = BuildFlags.restrictedBuild = false;
        home(null, null);
    }

    /**
     * Sends a launch intent only when an id is given; null passes a null intent. The root stage is
     * recorded for the touch helpers.
     */
    private StageController start(String locationId) {
        StageController stage = app.launch(locationId == null ? null : new Intent().putExtra("locationId", locationId)).getStage();
        root = stage.getView().getStage();
        return stage;
    }

    /**
     * Registers a Home record under LandscapeManager.HOME_ID with the given region and feature
     * code. Tests call it before start() or before a location refresh, so that the header reads
     * the new values.
     */
    private static void home(String region, String featureCode) {
        LandscapeManager.add(new LocationRecord(LandscapeManager.HOME_ID, "Home", region, featureCode, TimeZone.getDefault()));
    }

    /** This run's preferences (settings.Prefs opens the last run's until the start). */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A field the engine stand-in keeps but does not show. */
    private static Object field(Object o, String name) {
        // Climbs from the runtime class through its superclasses until one declares the field. The
        // name must exist somewhere in that chain.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Private fields must be made accessible before get.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                // Turns the checked exception into an AssertionError, so callers declare nothing.
                throw new AssertionError(e);
            }
        }
    }

    private static int color(DisplayObject o) {
        // The cast unboxes a field stored as an int.
        return (int) field(o, "color");
    }

    private static boolean highlighted(ContentBox box) {
        // The highlight flag is kept on the box's default skin, not on the box itself.
        return (boolean) field(box.getDefaultSkin(), "highlighted");
    }

    /** The texts of the visible text fields directly under o. */
    private static List<String> shown(Container o) {
        List<String> texts = new ArrayList<>();
        // Only direct children are checked.
        for (DisplayObject child : o.getChildren()) {
            // Hidden text fields are skipped, so a label that is present but invisible is not in
            // the result.
            if (child instanceof TextField && child.isVisible()) texts.add((String) field(child, "text"));
        }
        return texts;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward. Delayed
        // animation steps are left for idleFor.
        shadowOf(getMainLooper()).idle();
    }

    /** A pointer event through the stage, dx right of o's middle. */
    private void touch(DisplayObject o, int action, float dx, int button) {
        // Maps a point at the object's centre, shifted dx to the right, into stage coordinates.
        // Example: dx = getWidth() lands half a width past the right edge, which is outside the
        // object.
        Point p = o.localToGlobal(new Point(o.getWidth() / 2 + dx, o.getHeight() / 2), new Point());
        // Sent through the root, so hit testing picks the target as it would for a real touch.
        root.dispatchMotion(new RsMotionEvent(action, p.x, p.y, button));
        idle();
    }

    private void tap(DisplayObject o) {
        // A tap is DOWN then UP at the centre with button 1, and each step is followed by idle().
        touch(o, DOWN, 0, 1);
        touch(o, UP, 0, 1);
    }

    private static DialogFragment catalog(StageController stage) {
        // Looks the catalog up by tag among the host's child fragments; null means it is not
        // shown.
        return (DialogFragment) stage.getHost().getChildFragmentManager().findFragmentByTag(LandscapeCatalog.TAG);
    }

    @Test
    public void headerBarIsBuiltOnceAndMirroredInRtl() {
        HeaderController header = start("2643743").getHud().getHeaderController();
        ActionButtons bar = header.requireActionButtons();
        HeaderLocationButton title = header.getLocationController().getButton();
        // A second call must return the same bar, which shows the bar is built once.
        assertSame(bar, header.requireActionButtons());
        assertEquals(List.of(bar.landscapeButton, bar.moreButton, title), bar.getChildren());
        float w = bar.getWidth(), b = bar.buttonSize;
        // In left-to-right layout both buttons sit at the right end and the title fills the rest.
        // Example: with w = 400 and b = 48, landscape is at 304, more at 352, and the title is at
        // 0 with width 304.
        assertEquals(List.of(w - 2 * b, w - b, 0f, w - 2 * b), List.of(bar.landscapeButton.getX(), bar.moreButton.getX(), title.getX(), title.getWidth()));
        Translations.setLocaleCode("ar");
        // Changing the locale and then invalidating and idling makes the bar lay out again under
        // Arabic.
        bar.invalidate();
        idle();
        // Mirrored; the title's content runs leftward from its origin.
        assertEquals(List.of(b, 0f, w, w - 2 * b), List.of(bar.landscapeButton.getX(), bar.moreButton.getX(), title.getX(), title.getWidth()));
    }

    @Test
    public void locationButtonShowsSearchPromptNameAndRegionAsConfigured() {
        // Home gets a region and the PPLA code before the start, so both can be read once Home is
        // selected.
        home("England", "PPLA");
        StageController stage = start(null);
        HeaderLocationButton button = stage.getHud().getHeaderController().getLocationController().getButton();
        // With no location selected, only the search prompt shows.
        assertEquals(List.of(SEARCH), shown(button));
        LocationInfo location = stage.getModel().getLocation();
        location.selectLocation("#home", true);
        idle();
        // A geo location drops its region unless "show_region_in_header" is on.
        assertEquals(List.of("Home"), shown(button));
        assertTrue(button.geoLocationIcon.isVisible());
        // commit writes synchronously. refresh() then makes the header read the remote setting
        // again.
        prefs("remote").edit().putBoolean("show_region_in_header", true).commit();
        location.refresh();
        idle();
        assertEquals(List.of("Home", "England"), shown(button));
        // Even with the setting on, these two codes drop the region; the assertion message names
        // the code that failed.
        for (String code : new String[]{"PPLX", "ADM2"}) {
            home("England", code);
            location.refresh();
            idle();
            assertEquals(code, List.of("Home"), shown(button));
        }
        // Any other location keeps its region whatever the setting says.
        prefs("remote").edit().putBoolean("show_region_in_header", false).commit();
        // A second record under another id, with a region and the same PPLA code as Home.
        LandscapeManager.add(new LocationRecord("header-test", "Lyon", "Rhône", "PPLA", TimeZone.getDefault()));
        location.selectLocation("header-test", true);
        idle();
        assertEquals(List.of("Lyon", "Rhône"), shown(button));
        // The geolocation icon shows for Home but not for this record.
        assertFalse(button.geoLocationIcon.isVisible());
    }

    @Test
    public void locationButtonPressReleaseInitialSearchAndDetach() {
        StageController stage = start(null);
        HeaderLocationController controller = stage.getHud().getHeaderController().getLocationController();
        HeaderLocationButton button = controller.getButton();
        // A one-element array, so the listener lambda can change the count.
        int[] exits = {0};
        controller.exitSignal.addListener(e -> exits[0]++);
        // No location chosen yet: the start puts the header in its initial-search highlight.
        assertTrue(highlighted(button));
        touch(button, DOWN, 0, 3);
        assertTrue(button.isPressed());
        // Moving a full width to the right leaves the button and clears pressed; coming back sets
        // it again.
        touch(button, MOVE, button.getWidth(), 3);
        assertFalse(button.isPressed());
        touch(button, MOVE, 0, 3);
        assertTrue(button.isPressed());
        // Button 3 released over it never dismisses the search; neither does a release elsewhere.
        touch(button, UP, 0, 3);
        touch(button, DOWN, 0, 1);
        touch(button, UP, button.getWidth(), 1);
        assertEquals(0, exits[0]);
        assertTrue(highlighted(button));
        // Only a button-1 press and release that both stay over the button fire exitSignal and end
        // the highlight.
        tap(button);
        assertEquals(1, exits[0]);
        assertFalse(highlighted(button));
        assertTrue(Analytics.events.contains("exit_initial_search"));
        // A chosen location ends the highlight.
        controller.enterInitialSearch();
        stage.getModel().getLocation().selectLocation("#home", true);
        idle();
        assertFalse(highlighted(button));
        // Detached, it follows no style, location or touch.
        controller.detach();
        // A colour set by hand followed by a style change: the detached icon keeps 0x123456, so it
        // no longer follows the style.
        button.geoLocationIcon.setColor(0x123456);
        root.getUiManager().getOnStyleChange().dispatch(new Event("style"));
        assertEquals(0x123456, color(button.geoLocationIcon));
        // Selecting another location leaves the text at Home.
        stage.getModel().getLocation().selectLocation("2643743", true);
        idle();
        assertEquals(List.of("Home"), shown(button));
        touch(button, DOWN, 0, 1);
        // A press after detach does not set pressed.
        assertFalse(button.isPressed());
    }

    @Test
    public void searchBarShowsLocationDispatchesActionAndFollowsKeys() {
        // The TV flag is set before the start; reset() clears it.
        BuildFlags.isTv = true;
        StageController stage = start(null);
        LocationSearchBar bar = stage.getHud().getLandscapeView().getSearchBar();
        Container content = bar.getContent();
        assertEquals(List.of(SEARCH), shown(content));
        int[] actions = {0};
        bar.actionSignal.addListener(e -> actions[0]++);
        // With interaction off, the bar shows ? instead of the prompt and a tap dispatches
        // nothing.
        bar.setInteractive(false);
        assertEquals(List.of("?"), shown(content));
        tap(bar);
        assertEquals(0, actions[0]);
        bar.setInteractive(true);
        stage.getModel().getLocation().selectLocation("#home", true);
        idle();
        assertEquals(List.of("Home"), shown(content));
        // A keyboard action ends the highlight and dispatches; so does a tap released over the bar.
        bar.enterHighlight();
        // Key-up with code 66, which this test names enter. The bar is expected to mark it
        // consumed.
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_UP, 66, 0);
        bar.dispatchKey(enter);
        assertTrue(enter.consumed);
        assertFalse(highlighted(bar));
        // A tap that ends over the bar counts; a press released a full width to the right does
        // not. That gives two actions in all, the key and the tap.
        tap(bar);
        touch(bar, DOWN, 0, 1);
        touch(bar, UP, bar.getWidth(), 1);
        assertEquals(2, actions[0]);
        // Colour and alpha come from the keys on a style change; focus shows opaque white.
        bar.setColorKey("backgroundColor");
        bar.setAlphaKey("backgroundAlpha");
        root.getUiManager().getOnStyleChange().dispatch(new Event("style"));
        TextField label = bar.getTxt();
        assertEquals(List.of(0, 0.4f), List.of(color(label), label.getAlpha()));
        // Focus overrides them with white at full opacity, and losing focus brings back the style
        // values.
        bar.setFocused(true);
        assertEquals(List.of(0xffffff, 1f), List.of(color(label), label.getAlpha()));
        bar.setFocused(false);
        assertEquals(List.of(0, 0.4f), List.of(color(label), label.getAlpha()));
        // The first move jumps, later ones slide over 250 ms.
        bar.animateToY(100);
        // The first animateToY places the bar at once, with no looper time passed.
        assertEquals(100, bar.getY(), 0);
        bar.animateToY(200);
        // After 100 ms of the 250 ms slide the bar is strictly between 100 and 200. Another 200
        // ms, 300 ms in all, passes the end, so it rests at 200.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(bar.getY() > 100 && bar.getY() < 200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(200, bar.getY(), 0);
    }

    @Test
    public void landscapeButtonTintAndClickOpensCatalogOrPickerUnlessLocked() throws Exception {
        // The catalog asks the app's server for the cover and likes.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("yo.app.com.squareup.picasso").close();
        // Port 0 lets the server choose a free port, read back with getPort. It serves the
        // temporary folder.
        LandscapeServer server = new LandscapeServer(0, tmp.newFolder());
        // The property holds the server's base URL. It is set before start() and cleared in
        // finally, so later tests do not see it.
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            StageController stage = start("2643743");
            Button button = stage.getHud().getHeaderController().getLandscapeButtonController().getButton();
            // Colour 0 means no recent click. A tap opens the catalog, records action and tints
            // the icon white.
            assertEquals(0, color(button.getIcon()));
            Analytics.events.clear();
            tap(button);
            assertNotNull(catalog(stage));
            assertTrue(Analytics.events.contains("action"));
            assertEquals(0xffffff, color(button.getIcon()));
            // A click more than 30 days ago counts as none.
            prefs("settings").edit().putLong("landscape_button_click_time", System.currentTimeMillis() - 31 * 86400000L).commit();
            // Applying the options write and idling makes the controller read the new time, so the
            // tint goes back to 0.
            Options.getWrite().apply();
            idle();
            assertEquals(0, color(button.getIcon()));
            // The catalog is dismissed first, so the next assertNull depends only on the lock.
            catalog(stage).dismiss();
            idle();
            stage.getHud().getLandscapeView().setInputLocked(true);
            tap(button);
            assertNull(catalog(stage));
            stage.getHud().getLandscapeView().setInputLocked(false);
            // A restricted build still opens the catalog but records no action event.
            BuildFlags.restrictedBuild = true;
            Analytics.events.clear();
            tap(button);
            assertNotNull(catalog(stage));
            assertFalse(Analytics.events.contains("action"));
        } finally {
            // Stops the server and clears the property even when an assertion fails.
            server.stop();
            System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
        }
    }

    @Test
    public void helpBubblePointsAtButtonAndEndsAsItsActionSays() {
        StageController stage = start("2643743");
        LandscapeButtonController controller = stage.getHud().getHeaderController().getLandscapeButtonController();
        Button button = controller.getButton();
        List<Integer> results = new ArrayList<>();
        int[] callbacks = {0};
        // The second argument is a callback counted on each call. onFinish records each result
        // code.
        HelpBubble guide = new HelpBubble(controller, () -> callbacks[0]++);
        guide.onFinish.addListener(e -> results.add(((HelpBubble.ButtonGuideEvent) e).result));
        guide.setText("Tap");
        guide.action = HelpBubble.ACTION_HIDE;
        guide.show();
        idle();
        // The bubble is a private field of the guide, read after show and idle have placed it.
        Callout bubble = (Callout) field(guide, "bubble");
        assertTrue(bubble.isVisible());
        // The bubble's centre lines up with the button's centre to within half a unit.
        assertEquals(button.getX() + button.getWidth() / 2, bubble.getX() + bubble.getWidth() / 2, 0.5f);
        assertTrue(highlighted(button));
        // A touch elsewhere only hides the bubble; the button still ends the guide, completed.
        tap(controller.getHost().getHeaderController().getLocationController().getButton());
        assertFalse(bubble.isVisible());
        // The controller still holds this guide, so the guide is not over.
        assertSame(guide, controller.getGuideController());
        tap(button);
        assertEquals(List.of(HelpBubble.RESULT_COMPLETE), results);
        assertEquals(1, callbacks[0]);
        assertNull(controller.getGuideController());
        // After completion the controller's open action is onOpenLandscape again.
        assertSame(controller.onOpenLandscape, controller.openLandscapeAction);
        assertFalse(highlighted(button));
        // With ACTION_CONTINUE a touch elsewhere (here on the bubble) skips the guide, once.
        results.clear();
        // No callback this time, and the action is left unchanged.
        guide = new HelpBubble(controller, null);
        guide.onFinish.addListener(e -> results.add(((HelpBubble.ButtonGuideEvent) e).result));
        guide.setText("Tap");
        guide.show();
        idle();
        tap((Callout) field(guide, "bubble"));
        assertEquals(List.of(HelpBubble.RESULT_SKIP), results);
        assertNull(controller.getGuideController());
        // Without text there is no bubble: a resize, a layout and a touch elsewhere keep the guide on.
        guide = new HelpBubble(controller, null);
        guide.action = HelpBubble.ACTION_HIDE;
        guide.show();
        // Shrinking the stage by one unit forces a resize and a layout while the guide is active.
        root.setSize(root.getWidth(), root.getHeight() - 1);
        idle();
        tap(controller.getHost().getHeaderController().getLocationController().getButton());
        assertSame(guide, controller.getGuideController());
    }

    /** Starts in a sale at a location kept from an earlier run, promotion shown or not. */
    private Button moreButtonInSale(boolean promotionShown) {
        // An offer window from 0 to Long.MAX_VALUE, the shown flag for this location, and the
        // saved selected location are all written before start(null). The app therefore starts on
        // that location inside the sale.
        prefs("remote").edit().putLong("offer_start", 0).putLong("offer_end", Long.MAX_VALUE).putBoolean("shown.2643743", promotionShown).commit();
        prefs("settings").edit().putString("selected_location", "2643743").commit();
        return start(null).getHud().getHeaderController().getActionButtons().moreButton;
    }

    @Test
    public void moreMenuShowsPromotionBadgeUntilTapped() {
        Button more = moreButtonInSale(false);
        assertTrue(more.getDefaultSkin().isBadgeVisible());
        tap(more);
        assertFalse(more.getDefaultSkin().isBadgeVisible());
        // The tap also stores the shown flag, which is the state
        // moreMenuHasNoBadgeOncePromotionShown starts from.
        assertTrue(RemoteSettings.isPromotionShown("2643743"));
    }

    @Test
    public void moreMenuHasNoBadgeOncePromotionShown() {
        assertFalse(moreButtonInSale(true).getDefaultSkin().isBadgeVisible());
    }

    @Test
    public void weatherButtonShowsOnHomeWhilePanelOpenAndReportsWeather() {
        // Starting on #home with the panel open, so the weather button shows.
        StageController stage = start("#home");
        LandscapeViewHost hud = stage.getHud().getLandscapeView();
        WeatherButton button = hud.getWeatherButton();
        assertTrue(button.isVisible());
        tap(button);
        // The tap starts an activity whose data URL begins with the server URL followed by a
        // slash.
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(report.getDataString(), report.getDataString().startsWith(LandscapeWebClient.getServerUrl() + "/"));
        assertTrue(Analytics.events.contains("ugc_weather_button_action"));
        assertTrue(RemoteSettings.isShown("reportWeatherButton"));
        // Swiping the panel away hides it.
        SwipeablePanel panel = hud.getSwipePanel();
        // A point 8 units inside the panel's right edge and 4 above the swipe distance. A down and
        // an up there, then 1 s idled, closes the panel.
        float x = panel.getWidth() - 8, y = panel.getSwipeController().getSwipeDistance() - 4;
        root.dispatchMotion(new RsMotionEvent(DOWN, x, y, 1));
        root.dispatchMotion(new RsMotionEvent(UP, x, y, 1));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isOpen());
        assertFalse(button.isVisible());
        // Opening the panel again and letting its animation run shows the button once more.
        panel.open();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isVisible());
        // Reports switched off remotely, or another location, hide it.
        prefs("remote").edit().putBoolean("ugc_enabled", false).commit();
        Options.getWrite().apply();
        idle();
        assertFalse(button.isVisible());
        prefs("remote").edit().putBoolean("ugc_enabled", true).commit();
        stage.getModel().getLocation().selectLocation("2643743", true);
        idle();
        assertFalse(button.isVisible());
    }
}
