/*
 * Drives MainActivity through the AppStart rule and covers three areas. First, how
 * ActivityInputParser turns an intent into a location id, a file URI, a date and time and the
 * isMainLaunch flag. Second, how the location back stack follows searches, Back presses and new
 * intents. Third, what is indexed and which view action is open; the tests read this from the
 * indexed map and openActions list of the FirebaseAppIndex and FirebaseUserActions instances.
 * Those records and Analytics.events outlive a single test, so clearRecords empties them before
 * each one. parse runs the parser on its own, without an activity, for rules that need no launch.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.landscape.hud.HeaderLocationButton;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;

import diagnostics.Analytics;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import location.LocationInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.time.Moment;

import server.LandscapeServer;

import stage.StageController;

import testing.AppStart;

import yo.activity.MainActivity;
import yo.activity.YoActivityInputException;
import yo.lib.model.landscape.api.common.LandscapeWebClient;

/** The launch intent, the location back stack and app indexing, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Location pages are indexed under this base plus "?location_id=" and the id; home uses the
     * bare base.
     */
    private static final String PAGE = "http://weather.example/weather.php";

    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The list is fetched once per test instance and is the same list that clearRecords empties.
     */
    private final List<Action> actions = FirebaseUserActions.getInstance(null).openActions;

    @Before
    public void clearRecords() {
        FirebaseAppIndex.getInstance(null).indexed.clear();
        actions.clear();
        Analytics.events.clear();
    }

    private static Intent view(String data) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(data));
    }

    private static Intent location(String id) {
        return new Intent().putExtra("locationId", id);
    }

    /**
     * The parser throws YoActivityInputException on input it rejects; the tests that call it only
     * declare the exception.
     */
    private static ActivityInputParser parse(Intent intent) throws YoActivityInputException {
        ActivityInputParser parser = new ActivityInputParser();
        parser.parse(intent);
        return parser;
    }

    // 1. Launch intent

    /** A VIEW intent whose data is JSON with geoname_id opens that location. */
    @Test
    public void viewIntentWithJsonOpensItsLocation() {
        GuideHost host = app.launch(view("{\"geoname_id\":\"524901\"}"));
        assertEquals("524901", host.getMainActivity().getInput().locationId);
        assertEquals("524901", host.getStage().getModel().getLocation().getSelectedId());
    }

    /** Only a plain-http /weather link gives its location_id; a locationId extra wins; only VIEW data is read; links are no files. */
    @Test
    public void dataGivesTheLocationOnlyAsTheRulesSay() throws Exception {
        app.launch(null);
        // The plain-http /weather path yields the id, and a link never becomes a file URI.
        ActivityInputParser web = parse(view("http://weather.example/weather?location_id=2643743"));
        assertEquals("2643743", web.locationId);
        assertNull(web.fileUri);
        // A different path, or https, yields no location even with the same query.
        assertNull(parse(view("http://weather.example/forecast?location_id=2643743")).locationId);
        assertNull(parse(view("https://weather.example/weather?location_id=2643743")).locationId);
        // The locationId extra overrides the geoname_id in the JSON data.
        assertEquals("703448", parse(view("{\"geoname_id\":\"524901\"}").putExtra("locationId", "703448")).locationId);
        // Data is read only for VIEW, so a SEND intent with the same JSON gives no location.
        assertNull(parse(new Intent(Intent.ACTION_SEND, Uri.parse("{\"geoname_id\":\"524901\"}"))).locationId);
    }

    /** file: data and content: data ending in .yla are the file to open; the start shows it as a preview. */
    @Test
    public void landscapeFilesAreOpenedInPreview() throws Exception {
        GuideHost host = app.launch(view("file:///sdcard/Download/beach.yla"));
        StageController stage = host.getStage();
        // The landscape's id is the file URI string itself, and it opens in preview mode.
        assertEquals("file:///sdcard/Download/beach.yla", stage.getLandscapes().getLandscape().getInfo().getId());
        assertTrue(stage.getLandscape().previewMode);
        Uri content = Uri.parse("content://downloads.example/files/beach.yla");
        // A content URI ending in .yla is taken on its name alone, with no resolver setup.
        assertEquals(content, parse(new Intent(Intent.ACTION_VIEW, content)).fileUri);
    }

    /** content: data the resolver can open is the file to open, whatever its name. */
    @Test
    public void openableContentIsOpened() throws Exception {
        Uri uri = Uri.parse("content://downloads.example/files/7");
        RoboCursor cursor = new RoboCursor();
        // The resolver answers a query on this URI with a display name, which makes the content
        // openable even though its path has no .yla ending.
        cursor.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"beach"}});
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(uri, cursor);
        // An empty file in the cache directory is enough; it is opened read-only as the URI's
        // stream.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach");
        file.createNewFile();
        // As a provider's file opens: through a ParcelFileDescriptor.
        resolver.registerInputStream(uri, new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)));
        assertEquals(uri, app.launch(view(uri.toString())).getMainActivity().getInput().fileUri);
    }

    /** content: data the resolver can't resolve is an error, which the app shows and then runs on. */
    @Test
    public void unresolvableContentIsShownAsError() {
        GuideHost host = app.launch(view("content://nobody.example/files/42"));
        // A failed parse leaves the input null, yet the activity does not finish.
        assertNull(host.getMainActivity().getInput());
        assertFalse(host.getMainActivity().isFinishing());
        boolean shown = false;
        // The message is looked for in every shown dialog, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= message != null && "Can not open uri".equals(message.getText().toString());
        }
        assertTrue(shown);
    }

    /** Each notification category logs its event; the one opened for the current location shows "#home". */
    @Test
    public void notificationsLogAndTurnTheCurrentLocationIntoHome() {
        GuideHost host = app.launch(location("524901"));
        // A notification for the location already shown turns it into "#home"; the rain category
        // is logged as the morning_rain_notification_app_opened event.
        app.newIntent(location("524901").addCategory("rain_notification"));
        assertEquals("#home", host.getMainActivity().getInput().locationId);
        assertEquals("#home", host.getStage().getModel().getLocation().getSelectedId());
        // A notification for another location keeps that location's id.
        app.newIntent(location("2643743").addCategory("temperature_leap_notification"));
        assertEquals("2643743", host.getMainActivity().getInput().locationId);
        // Only the _app_opened events are kept; removeIf keeps their order, so the list also
        // checks the order in which they were logged.
        Analytics.events.removeIf(name -> !name.endsWith("_app_opened"));
        assertEquals(List.of("morning_rain_notification_app_opened", "temperature_leap_notification_app_opened"), Analytics.events);
    }

    /** A plain launch (no action or MAIN, no location or home, no date, time, file or origin) is the main launch. */
    @Test
    public void mainLaunchIsOnlyThePlainOne() throws Exception {
        assertTrue(app.launch(null).getMainActivity().getInput().isMainLaunch);
        // MAIN with "#home" is still the main launch, and an unparseable date counts as no date.
        assertTrue(parse(new Intent(Intent.ACTION_MAIN).putExtra("locationId", "#home").putExtra("date", "junk")).isMainLaunch);
        assertFalse(parse(location("524901")).isMainLaunch);
        // A valid date, a time, an origin or a VIEW action each make the launch a non-main one.
        assertFalse(parse(new Intent().putExtra("date", "2024-06-01")).isMainLaunch);
        assertFalse(parse(new Intent().putExtra("time", "14:30")).isMainLaunch);
        assertFalse(parse(new Intent().putExtra("origin", "widget")).isMainLaunch);
        assertFalse(parse(new Intent(Intent.ACTION_VIEW)).isMainLaunch);
    }

    /** The date and time extras fix the shown moment at that local time; the live button is offered. */
    @Test
    public void dateAndTimeExtrasSetTheShownMoment() {
        GuideHost host = app.launch(new Intent().putExtra("date", "2024-06-01").putExtra("time", "14:30"));
        Moment moment = host.getStage().getSession().getClock().moment;
        assertFalse(moment.isLive());
        TimeZone zone = moment.getTimeZone();
        // Adding the zone's offset turns the moment into local wall-clock milliseconds. For
        // example, in a zone at +2 h the moment is 12:30 UTC, and adding 7,200,000 ms gives the
        // 14:30 value built here as if it were UTC.
        long local = java.time.Instant.parse("2024-06-01T14:30:00Z").toEpochMilli();
        assertEquals(local, moment.getTimeMs() + zone.getOffset(moment.getTimeMs()));
    }

    // 2. Location back stack

    /** A launch shows its location's name and region from the server; the search finds locations by name and shows the one chosen; Back returns through them to the launch's root, then closes the app. */
    @Test
    public void searchedLocationsShowAndBackReturnsThroughThemToTheRoot() throws Exception {
        File files = tmp.newFolder();
        // Three locations; only Rome has a region, which the header shows beside its name.
        Files.writeString(new File(files, "locations.json").toPath(), "[{\"id\": \"3169070\", \"name\": \"Rome\", \"region\": \"Italy\", \"featureCode\": \"PPLC\", \"timeZone\": \"Europe/Rome\"},"
                + "{\"id\": \"2988507\", \"name\": \"Paris\", \"timeZone\": \"Europe/Paris\"}, {\"id\": \"2950159\", \"name\": \"Berlin\", \"timeZone\": \"Europe/Berlin\"}]");
        // Port 0 lets the server pick a free port, which getPort reports for the client property.
        LandscapeServer server = new LandscapeServer(0, files);
        System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
        try {
            GuideHost host = app.launch(location("3169070"));
            StageController stage = host.getStage();
            HeaderLocationButton button = stage.getHud().getHeaderController().getLocationController().getButton();
            AppStart.await(() -> AppStart.texts(button).equals(List.of("Rome", "Italy")));
            LocationInfo info = stage.getModel().getLocation();
            // The queries select Paris, then Berlin twice. Reselecting the location already shown
            // adds no entry, so only two Back presses are needed to reach Rome.
            for (String query : new String[]{"par", "BER", "Ber"}) {
                Point p = button.localToGlobal(new Point(button.getWidth() / 2, button.getHeight() / 2), new Point());
                // A tap on the header location button opens the search dialog.
                stage.getView().getStage().dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y, 1));
                stage.getView().getStage().dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y, 1));
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(query);
                // The test waits until exactly one match is listed and then picks it.
                AppStart.await(() -> dialog.getListView().getCount() == 1);
                dialog.getListView().performItemClick(null, 0, 0);
            }
            AppStart.await(() -> AppStart.texts(button).get(0).equals("Berlin"));
            int[] refreshes = {0};
            // Each Back that changes the location fires one session event, so two presses give
            // two.
            stage.sessionEvent.add((EventListener<Event>) e -> refreshes[0]++);
            MainActivity activity = host.getMainActivity();
            activity.onBackPressed();
            assertEquals("2988507", info.getSelectedId());
            activity.onBackPressed();
            assertEquals("3169070", info.getSelectedId());
            assertEquals(2, refreshes[0]);
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            // With the stack empty, Back finishes the activity instead of changing the location.
            assertTrue(activity.isFinishing());
        } finally {
            // The server and the property are cleaned up even when an assertion fails.
            server.stop();
            System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
        }
    }

    /** Home is never pushed; ifNeedBackOnly skips an empty stack; a new root drops the bottom when on top; a stage event clears it. */
    @Test
    public void stackRules() {
        GuideHost host = app.launch(null);
        BackStackController stack = host.getBackStackController();
        assertThrows(IllegalArgumentException.class, () -> stack.onLocationSelect("#home", false));
        // With ifNeedBackOnly set and an empty stack, nothing is pushed, so goBack returns false.
        stack.onLocationSelect("2643743", true);
        assertFalse(stack.goBack());
        stack.onLocationSelect("2643743", false);
        // The new root equals the pushed top, so the bottom entry is dropped and nothing is left
        // to go back to.
        stack.changeRootLocation("2643743");
        assertFalse(stack.goBack());
        stack.onLocationSelect("524901", false);
        // Here the root differs from the pushed entry, so the entry stays and goBack succeeds.
        stack.changeRootLocation("703448");
        assertTrue(stack.goBack());
        stack.onLocationSelect("524901", false);
        // A new intent raises a stage event, which clears the pushed entry.
        app.newIntent(location("703448"));
        assertFalse(stack.goBack());
    }

    // 3. App indexing

    /** The current location is indexed with its view action open; a change swaps the action; stop ends it, a restart opens it again. */
    @Test
    public void indexesTheShownLocationAndKeepsOneViewAction() {
        app.launch(location("2643743"));
        // The page is indexed under the base plus the query, with the name "Weather " followed by
        // the id.
        Indexable page = FirebaseAppIndex.getInstance(null).indexed.get(PAGE + "?location_id=2643743");
        assertEquals("Weather 2643743", page.name);
        assertEquals(1, actions.size());
        assertEquals(PAGE + "?location_id=2643743", actions.get(0).url);
        // A new location replaces the open action, so the list still holds exactly one.
        app.newIntent(location("524901"));
        assertEquals(1, actions.size());
        assertEquals("Weather 524901", actions.get(0).name);
        // Home ends the view action; back in the app it is open again.
        app.controller().pause().stop();
        assertTrue(actions.isEmpty());
        // Restarting and resuming reopens the action for the last location shown.
        app.controller().restart().resume();
        assertEquals("Weather 524901", actions.get(0).name);
    }

    /** "#home" is indexed under the plain name and page. */
    @Test
    public void homeIsIndexedPlain() {
        // Home gets no query and no id in its name.
        app.launch(location("#home"));
        assertEquals("Weather", FirebaseAppIndex.getInstance(null).indexed.get(PAGE).name);
        assertEquals(PAGE, actions.get(0).url);
    }
}
