/*
 * Tests for which guide the guide controller starts after launch, given settings and device state
 * written before the app starts. start turns a token string into "settings" and "remote"
 * preferences plus device setup, then launches. shown flattens the screen into one string: guide
 * name, visible dialog texts, toast, opened intent, requested permission, promo flag and HUD
 * texts. assertShown then matches that string part by part. Jobs follows single flows with click,
 * tap, swipe and looper time, and Branches runs one parameterized row per controller branch. Time
 * passes only through idle on the main looper, so delays such as 2 s or 5 s are exact and
 * reproducible.
 */
package app.guide;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import alarm.AlarmProvider;
import alarms.AlarmInstance;

import app.landscape.hud.LandscapeButtonController;
import app.navigation.GuideHost;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import landscape.LandscapeChangedEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.RsMotionEvent;
import rs.lib.mp.pixi.Sprite;

import server.LandscapeServer;

import stage.StageController;

import testing.AppStart;

import yo.lib.model.landscape.api.common.LandscapeWebClient;
import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/** The guides GuideController starts, reached through the start with the settings of each branch. */
@RunWith(Enclosed.class)
public class GuidesTest {
    /** Past the first-run chain, at location "guides"; B also past the first-run dialog and the update promo. */
    static final String A = "selected_location=guides time_swipe_tutorial_seen hud_swipe_tutorial_seen inspector_tutorial_seen ";
    /**
     * B adds the two flags that would otherwise start the first-run dialog and the update promo
     * before the branch under test.
     */
    static final String B = A + "first_run_dialog_seen r.shown.com.yowindow.ocean-update ";
    /**
     * The same id serves as the added landscape and as the text the new-landscapes list is
     * expected to show.
     */
    static final String NEW_LANDSCAPE = "file:///guides/Ridge.yla";

    /**
     * Sets the settings, then launches. Tokens: key (true), key=1 (int), key=1L (long), key=-5T (now
     * - 5 ms), key=text; "r." for remote settings. The device: "external" storage, an "alarm", an
     * added landscape, "newLandscape" (not yet notified) or "addedLandscape".
     */
    static GuideHost start(AppStart app, String settings) {
        // "Landscape" matches both "newLandscape" and "addedLandscape", so either token adds the
        // one landscape.
        if (settings.contains("Landscape")) LandscapeInfoCollection.put(new LandscapeInfo(NEW_LANDSCAPE));
        // Every known id counts as already notified; only "newLandscape" removes the added one,
        // leaving it to be announced.
        Set<String> notified = new HashSet<>(LandscapeInfoCollection.ids());
        if (settings.contains("newLandscape")) notified.remove(NEW_LANDSCAPE);
        // The key ends in "guides" to match the location that A selects.
        prefs("settings").edit().putStringSet("notified_landscapes.guides", notified).commit();
        // Runs of spaces separate tokens, and trimming drops the trailing space of A and B; an
        // empty string still yields one empty token, skipped next.
        for (String t : settings.trim().split(" +")) {
            if (t.isEmpty()) continue;
            // Device tokens are not skipped afterwards: they also fall through and are stored as
            // boolean settings of the same name.
            if (t.equals("external")) RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            if (t.equals("alarm")) {
                ContentValues v = new ContentValues();
                // The alarm row is set one hour (3600000 ms) ahead of now.
                v.put(AlarmInstance.ALARM_TIME, System.currentTimeMillis() + 3600000);
                RuntimeEnvironment.getApplication().getContentResolver().insert(AlarmProvider.CONTENT_URI, v);
            }
            boolean remote = t.startsWith("r.");
            // The key loses the "r." prefix and the value starts after the first "=". For example,
            // "r.offer_end=9999999999999L" becomes the long offer_end in "remote", and
            // "last_guide_time=-5000T" becomes now minus 5000 ms.
            String k = t.substring(remote ? 2 : 0).split("=")[0], v = t.contains("=") ? t.substring(t.indexOf('=') + 1) : "";
            SharedPreferences.Editor e = prefs(remote ? "remote" : "settings").edit();
            // The suffixed forms are tested before the plain number, so "0L" is stored as a long
            // while "30" is stored as an int.
            if (v.isEmpty()) e.putBoolean(k, true);
            else if (v.matches("-?\\d+L")) e.putLong(k, Long.parseLong(v.substring(0, v.length() - 1)));
            else if (v.matches("-?\\d+T")) e.putLong(k, System.currentTimeMillis() + Long.parseLong(v.substring(0, v.length() - 1)));
            else if (v.matches("-?\\d+")) e.putInt(k, Integer.parseInt(v));
            else e.putString(k, v);
            e.commit();
        }
        // Launch comes last so the app reads every committed value at startup.
        return app.launch(null);
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static boolean setting(String key) {
        return prefs("settings").getBoolean(key, false);
    }

    /**
     * Advances the looper's clock by ms and runs every task that falls due, including delayed
     * ones.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the screen shows: the running guide, open dialogs, the HUD's texts, toast, opened page, permission asked, promo. */
    static String shown(GuideHost host) {
        TutorialGuide guide = host.getGuideController().getCurrent();
        StringBuilder s = new StringBuilder(guide == null ? "none" : guide.getClass().getSimpleName());
        // Dialogs that were shown and have since closed are skipped; text comes out in view-tree
        // order.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) texts(d.getWindow().getDecorView(), s);
        if (ShadowToast.getLatestToast() != null) s.append(" toast:").append(ShadowToast.getTextOfLatestToast());
        ShadowActivity activity = shadowOf(host.getActivity());
        // peek leaves the intent in place, so repeated calls keep reporting it until a test pops
        // it.
        Intent opened = activity.peekNextStartedActivity();
        if (opened != null) s.append(" open:").append(opened.getData());
        // Only the first permission of the last request is reported.
        if (activity.getLastRequestedPermission() != null) s.append(" ask:").append(activity.getLastRequestedPermission().requestedPermissions[0]);
        // The promo flag is read from the current landscape's info.
        if (host.getStage().getLandscapes().getCurrent().getInfo().promo.enabled) s.append(" promo");
        s.append(" hud:");
        for (DisplayObject o : host.getStage().getHud().getLandscapeView().getChildren()) {
            for (String text : AppStart.texts(o)) if (!text.isEmpty()) s.append(" [").append(text).append(']');
        }
        return s.toString();
    }

    /** The screen shows each part; "none hud:" (nothing) is a start, with no hint of the stage tip after it. */
    static void assertShown(GuideHost host, String... parts) {
        String shown = shown(host);
        // A part starting with "none" must be a prefix of the shown string, with no "weather
        // information" text anywhere. Any other part only has to occur somewhere. The shown string
        // is the failure message.
        for (String part : parts) assertTrue(shown, part.startsWith("none") ? shown.startsWith(part) && !shown.contains("weather information") : shown.contains(part));
    }

    static void texts(View view, StringBuilder out) {
        // An invisible view hides its whole subtree; disabled text views are marked " disabled".
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(" [").append(((TextView) view).getText()).append(view.isEnabled() ? "]" : " disabled]");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down and up on the object's centre. */
    static void tap(StageController stage, DisplayObject o) {
        // The centre is taken in the object's own coordinates and mapped to stage coordinates,
        // where motion events are dispatched.
        rs.lib.mp.pixi.Point p = o.localToGlobal(new rs.lib.mp.pixi.Point(o.getWidth() / 2, o.getHeight() / 2), new rs.lib.mp.pixi.Point());
        stage.getView().getStage().dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_DOWN, p.x, p.y, 0));
        stage.getView().getStage().dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down at the bottom of the landscape, where no control is. */
    static void touch(GuideHost host) {
        rs.lib.mp.pixi.Stage stage = host.getStage().getView().getStage();
        // Only a down event is sent, one pixel above the bottom edge, mid-width.
        stage.dispatchMotion(new RsMotionEvent(RsMotionEvent.ACTION_DOWN, stage.getWidth() / 2, stage.getHeight() - 1, 0));
    }

    /** The HUD's tip objects: the finger sprite and the close button, or null. */
    static DisplayObject find(GuideHost host, String what) {
        for (DisplayObject o : host.getStage().getHud().getLandscapeView().getChildren()) {
            // "finger" matches the first Sprite child; any other value matches a child's name.
            if (what.equals("finger") ? o instanceof Sprite : what.equals(o.name)) return o;
        }
        return null;
    }

    /** Swipes the HUD panel closed (state 1) or open (0) and waits for it to settle. */
    static void swipePanel(GuideHost host, int state) {
        // State 0 is open and 1 closed; 2000 ms of looper time lets the animation finish.
        host.getStage().getHud().getLandscapeView().getSwipePanel().getSwipeController().animateToState(state);
        idle(2000);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Jobs {
        @Rule
        public final AppStart app = new AppStart();

        /** Job 1 (and 4): welcome, then the pending swipe tutorial at once, the inspector tutorial, the first-run dialog; each once. */
        @Test
        public void firstRunChainsEachGuideOnce() {
            // Empty settings run the whole first-run chain.
            GuideHost host = start(app, "");
            assertShown(host, "FirstRunGuide [Welcome] [The weather is shown");
            click(AlertDialog.BUTTON_POSITIVE);
            assertShown(host, "TimeSwipeTutorial");
            // The swipe tutorial switches the selected location away from "guides" to "#home".
            assertEquals("#home", host.getStage().getModel().getLocation().getSelectedId());
            idle(100);
            assertFalse("live time does not complete the tutorial", setting("time_swipe_tutorial_seen"));
            // Moving the time bar three hours past now is a real swipe, which completes the
            // tutorial.
            host.getStage().getHud().getLandscapeView().getTimeBarHost().getTimeBar().getMoment().setTimeMs(System.currentTimeMillis() + 3 * 3600000);
            idle(100);
            assertTrue(setting("time_swipe_tutorial_seen"));
            assertShown(host, "InspectorTutorial");
            // Tapping the inspector folder completes the inspector tutorial.
            tap(host.getStage(), host.getStage().getHud().getLandscapeView().getHudElements().getInspectorFolder());
            idle(100);
            assertTrue(setting("inspector_tutorial_seen"));
            assertShown(host, "DialogGuide [Welcome]");
            click(AlertDialog.BUTTON_POSITIVE);
            // Ten seconds give the closing dialog guide time to finish before its flag is checked.
            idle(10000);
            assertTrue(setting("first_run_dialog_seen"));
            assertShown(host, "none hud:");
        }

        /** Job 2: the 5 s countdown stops while the screen is paused; the tutorial then takes the clock already moved. */
        @Test
        public void timeSwipeCountdownWaitsWhileBlocked() {
            GuideHost host = start(app, "selected_location=guides");
            // The session clock is set an hour back, so the tutorial has a moved clock to accept
            // once the countdown ends.
            host.getStage().getSession().getClock().moment.setTimeMs(System.currentTimeMillis() - 3600000);
            idle(4000);
            app.controller().pause();
            // Ten paused seconds are well past the 5 s countdown, so the flag still being false
            // shows the countdown did not run while paused.
            idle(10000);
            assertFalse(setting("time_swipe_tutorial_seen"));
            app.controller().resume();
            // 5.1 s after resume exceeds a full 5 s countdown, so the tutorial completes.
            idle(5100);
            assertTrue(setting("time_swipe_tutorial_seen"));
            assertShown(host, "InspectorTutorial");
        }

        /** Job 3, first-run tip, the panel left closed: the tap stage only; expanding the panel completes it and marks it seen. */
        @Test
        public void stageTipAlternateTapsTemperature() {
            // Written before launch so the HUD panel starts closed and the tip opens at its tap
            // stage.
            prefs("settings").edit().putBoolean("hud_open", false).commit();
            GuideHost host = start(app, "selected_location=guides time_swipe_tutorial_seen");
            assertFalse(host.getStage().getHud().getLandscapeView().getSwipePanel().isOpen());
            assertShown(host, "StageTipGuide hud:", "[Tap the temperature to reveal weather information]");
            assertTrue(find(host, "finger").isVisible());
            assertFalse(find(host, "close-button").isVisible());
            // Opening the panel ends the tip and records it as seen.
            swipePanel(host, 0);
            assertTrue(setting("hud_swipe_tutorial_seen"));
            assertShown(host, "none hud:");
            assertNull(find(host, "finger"));
        }

        /** Job 3, default tip: drag up (close after 2 s), collapse moves to the tap stage, expand completes it. */
        @Test
        public void stageTipDragUpThenTap() {
            GuideHost host = start(app, B + "hud_swipe_tutorial_closed session_count=30");
            assertShown(host, "StageTipGuide hud:", "[To hide weather information, drag it upwards]");
            assertFalse(find(host, "close-button").isVisible());
            // The close button appears only after 2 s, so 2.1 s of looper time is enough.
            idle(2100);
            assertTrue(find(host, "close-button").isVisible());
            // Closing the panel moves the tip from its drag stage to its tap stage.
            swipePanel(host, 1);
            assertShown(host, "StageTipGuide hud:", "[Tap the temperature");
            swipePanel(host, 0);
            assertTrue(setting("hud_swipe_tutorial_seen"));
            assertShown(host, "none hud:");
        }

        /** Job 3: the close button ends the tip and marks it closed. */
        @Test
        public void stageTipCloseButton() {
            GuideHost host = start(app, B + "session_count=30");
            idle(2100);
            // The close button is visible after 2.1 s and marks the tip closed instead of seen.
            tap(host.getStage(), find(host, "close-button"));
            assertTrue(setting("hud_swipe_tutorial_closed"));
            assertShown(host, "none hud:");
        }

        /** The collections guide is a bubble on the landscape button; a tap on the button ends the guide and opens the catalog; no bubble on a later start. */
        @Test
        public void collectionsBubbleOnLandscapeButton() throws IOException {
            RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("yo.app.com.squareup.picasso");
            // The server's folder does not exist, so every file request fails; the system property
            // points the landscape web client at it.
            LandscapeServer server = new LandscapeServer(0, new File("no-files"));
            System.setProperty(LandscapeWebClient.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
            try {
                GuideHost host = start(app, B);
                idle(500);
                assertShown(host, "CollectionsGuide hud:", "[Landscape collections]");
                LandscapeButtonController button = host.getStage().getHud().getHeaderController().getLandscapeButtonController();
                assertTrue(button.getGuideController() != null);
                tap(host.getStage(), button.getButton());
                // The guide ended, the catalog shows its card, the bubble is gone.
                String shown = shown(host);
                // The catalog card opens with "Ocean" and ends with an "Open" button, and the HUD
                // then holds only "Restore view".
                assertTrue(shown, shown.startsWith("none [Ocean]") && shown.endsWith("[Open] hud: [Restore view]"));
                // A full teardown and relaunch checks that the bubble does not return and the
                // widget promo comes next.
                app.controller().pause().stop().destroy();
                host = app.launch(null);
                idle(500);
                assertShown(host, "WidgetPromoGuide");
            } finally {
                server.stop();
                // Cleared in finally so later tests see the default server.
                System.clearProperty(LandscapeWebClient.SERVER_PROPERTY);
            }
        }

        /** Job 6: Open opens the URL, Update the app store. */
        @Test
        public void openAndUpdateDialogs() {
            // The seen flags cover every branch up to the news and tablet ones, so the
            // controller's own guides stay out of the way.
            GuideHost host = start(app, B + "collections_seen widget_promo_seen r.shown.news r.sync_enabled r.shown.reportWeatherButton");
            host.getGuideController().showOpenDialog("Radar", "See the radar", "http://weather.example/radar");
            assertShown(host, "[Radar] [See the radar]");
            click(AlertDialog.BUTTON_POSITIVE);
            assertShown(host, "open:http://weather.example/radar");
            // Pops the first intent so the next shown call reports the update intent instead of
            // the first one again.
            shadowOf(host.getActivity()).getNextStartedActivity();
            host.getGuideController().showUpdateDialog("Old version");
            assertShown(host, "[Old version] [You need to update YoWindow]");
            click(AlertDialog.BUTTON_POSITIVE);
            assertShown(host, "open:https://play.google.com/store/apps/details?id=yo.app");
        }

        /** The external-storage warning opens with "Show again" ticked; OK then keeps it on. */
        @Test
        public void externalStorageShowAgain() {
            GuideHost host = start(app, B + "external");
            CheckBox box = ShadowAlertDialog.getLatestAlertDialog().findViewById(yo.app.R.id.alert_checkbox);
            assertTrue(box.isChecked());
            click(AlertDialog.BUTTON_POSITIVE);
            // OK with the box still ticked leaves the warning enabled.
            assertFalse(setting("external_storage_warning_hidden"));
        }

        /** A new-landscapes guide cancelled with its dialog open: a later pick on the dialog's list starts nothing. */
        @Test
        public void newLandscapesDialogCancelledIgnoresLaterPick() {
            // The pending flag with an already notified landscape starts the new-landscapes
            // dialog, which is then cancelled.
            GuideHost host = start(app, A + "new_landscapes_notification_pending addedLandscape");
            host.getGuideController().cancelCurrent();
            idle(100);
            Fragment list = host.getFragmentManager().findFragmentById(yo.app.R.id.fragment_container);
            // The pick is fired on the view model of the list fragment that is still in the
            // container.
            ViewModelProviders.of(list).get(GuideViewModel.class).landscapeChanged.dispatch(new LandscapeChangedEvent(NEW_LANDSCAPE, NEW_LANDSCAPE));
            idle(100);
            assertShown(host, "none hud:");
        }

        /** Job 7: blocked changes suspend and resume once each, a touch asks to finish, stop ends it once. */
        @Test
        public void tutorialGuideLifecycle() {
            GuideHost host = start(app, "");
            GuideController controller = host.getGuideController();
            TutorialGuide welcome = controller.getCurrent();
            // Counts suspend, resume, finish requests, stops and disposals; the last slot records
            // onFinished.
            int[] n = new int[6];
            TutorialGuide probe = new TutorialGuide(controller) {
                protected void onSuspend() { n[0]++; }
                protected void onResume() { n[1]++; }
                protected void onFinishRequested() { n[2]++; }
                protected void onStop() { n[3]++; }
                protected void onDispose() { n[4]++; }
            };
            // onFinished adds 10, plus the dispose count, plus 100 when the controller no longer
            // holds it. A single call before dispose, with the controller already cleared, gives
            // 10 + 0 + 100 = 110.
            probe.onFinished.add((EventListener<TutorialGuide>) g -> n[5] += 10 + n[4] + (controller.getCurrent() == null ? 100 : 0));
            controller.startGuide(probe);
            // Starting the probe finishes the welcome guide that was running.
            assertTrue(welcome.isFinished());
            assertTrue(controller.getCurrent() == probe);
            // Two pause and resume rounds must give exactly two suspends and two resumes.
            for (int i = 0; i < 2; i++) {
                app.controller().pause();
                app.controller().resume();
                idle(100);
            }
            // The touch only requests a finish; the guide keeps running until stop.
            touch(host);
            assertEquals("[2, 2, 1, 0, 0, 0]", Arrays.toString(n));
            probe.stop();
            assertEquals("onFinished fired once, after the controller was told and before dispose", "[2, 2, 1, 1, 1, 110]", Arrays.toString(n));
            probe.dispose();
            app.controller().pause();
            app.controller().resume();
            // After dispose, neither lifecycle changes nor touches reach the guide, so every count
            // stays the same.
            touch(host);
            assertEquals("[2, 2, 1, 1, 1, 110]", Arrays.toString(n));
        }
    }

    /** Job 5: each other guide the controller starts, with the settings that reach its branch, and what it shows. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Branches {
        @Rule
        public final AppStart app = new AppStart();
        private final String settings;
        private final String expected;

        /**
         * The name only labels the test run through "{0}".
         */
        public Branches(String name, String settings, String expected) {
            this.settings = settings;
            this.expected = expected;
        }

        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static Collection<Object[]> rows() {
            // c and w add the seen flags of the collections and widget-promo guides, reaching the
            // branches that come after them.
            String c = B + "collections_seen ";
            String w = c + "widget_promo_seen ";
            // Each row holds a name, the settings tokens, and expected parts separated by "|". In
            // the alarm rows, a prompt 90000000 ms (25 h) ago allows the guide again, while one
            // 3600000 ms (1 h) ago falls through to the widget promo.
            return Arrays.asList(new Object[][]{
                    {"promo", A + "weather_notification_enabled", " promo"},
                    {"new landscapes", A + "newLandscape", "[New landscapes added] [" + NEW_LANDSCAPE + " - New] [OK]"},
                    {"new landscapes dialog", A + "new_landscapes_notification_pending addedLandscape", "NewLandscapesGuide [New landscapes added] [" + NEW_LANDSCAPE + "] [Try]"},
                    {"first-run dialog", A, "DialogGuide [Welcome]"},
                    {"purchase promo", A + "r.support_gdpr", "DialogGuide [Welcome]|toast:Purchases are not available"},
                    {"external storage", B + "external", "[YoWindow installed on an external storage.] [WARNING: YoWindow Wallpaper|[Show again]"},
                    {"external storage warning hidden", B + "external external_storage_warning_hidden", "CollectionsGuide"},
                    {"permission", B + "collections_seen r.sale_enabled r.offer_start=0L r.offer_end=9999999999999L session_count=30", "ask:android.permission.POST_NOTIFICATIONS"},
                    {"no permission right after a guide", B + "collections_seen r.sale_enabled r.offer_start=0L r.offer_end=9999999999999L session_count=30 last_guide_time=-5000T", "WidgetPromoGuide"},
                    {"update promo", A + "first_run_dialog_seen", "UpdatePromoGuide [Updated] [Ocean - Updated\n\ud83d\udc33\u26f5\ud83d\udef3\ufe0f Fish and ships] [Cancel] [Open]"},
                    {"photo landscape", B + "r.photoLandscape=0L", "PhotoLandscapeGuide [Photo landscapes]"},
                    {"sale offer", B + "r.sale_count=1 r.offer_start=0L r.offer_end=9999999999999L", "toast:Purchases are not available"},
                    {"alarm clock", c + "alarm", "AlarmClockGuide [Alarm Clock]"},
                    {"alarm clock a day later", c + "alarm alarm_prompt_time=-90000000T", "AlarmClockGuide [Alarm Clock]"},
                    {"alarm clock not twice a day", c + "alarm alarm_prompt_time=-3600000T", "WidgetPromoGuide"},
                    {"temperature", c + "r.temperatureNotificationMissing=0L", "TemperatureGuide [Temperature in the status bar]"},
                    {"widget promo", c, "WidgetPromoGuide [Widgets]"},
                    {"news", w, "/news hud:"},
                    {"tablet", w + "r.shown.news", "TabletGuide [Sync]"},
                    {"report weather", w + "r.shown.news r.sync_enabled", "ReportWeatherGuide [Report weather]"},
                    {"default stage tip", B + "session_count=30", "StageTipGuide hud:|[To hide weather information, drag it upwards]"},
            });
        }

        @Test
        public void startsItsGuide() {
            GuideHost host = start(app, settings);
            // Half a second lets guides that start after a delay appear before the check.
            idle(500);
            // Splitting on "|" lets one row check the guide and a separate dialog or toast text.
            assertShown(host, expected.split("\\|"));
            // Closing the screen ends the guide; nothing of it starts after.
            app.controller().pause().stop().destroy();
            idle(500);
        }
    }
}
