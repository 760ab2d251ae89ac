/*
 * Robolectric tests that open the app's dialogs on a launched activity and check their views,
 * toasts, started intents, stored preferences and callbacks. start writes one small JPEG into a
 * temporary folder and serves it from a local LandscapeServer. It then launches the app through
 * the AppStart rule. stop shuts the server and resets the locale and debug flag that single tests
 * change. After each click the tests idle the main looper, so posted work and dismissals have run
 * before the assertions read state.
 */
package app.dialogs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppStart.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dates.CountdownTimer;
import app.navigation.GuideHost;
import app.store.StoreUtil;
import core.Log;
import diagnostics.Analytics;
import i18n.Translations;
import platform.DebugFlags;
import rs.lib.mp.event.EventListener;
import server.LandscapeServer;
import settings.Prefs;
import testing.AppStart;
import yo.activity.MainActivity;
import yo.app.R;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Rule
    public final AppStart app = new AppStart();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Local HTTP server over the temporary folder; every test starts one and stop always shuts it.
     */
    private LandscapeServer server;
    /**
     * URL prefix built from the server's chosen port; image sources and Picasso loads append paths
     * such as "/paid" to it.
     */
    private String base;
    /**
     * Host and activity come from the launch in start, so each test gets a fresh app.
     */
    private GuideHost host;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Picasso.get() takes its context from PicassoProvider, which Robolectric creates on first use.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("yo.app.com.squareup.picasso");
        // Holds a single 30x20 JPEG at paid/ru.jpg, so any request for another language's image,
        // such as paid/en.jpg, finds no file.
        File files = tmp.newFolder();
        File jpeg = new File(files, "paid/ru.jpg");
        jpeg.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Port 0 leaves the port choice to the server, and getPort reads back the real one for
        // base.
        server = new LandscapeServer(0, files);
        base = "http://127.0.0.1:" + server.getPort();
        host = app.launch(null);
        activity = host.getMainActivity();
    }

    @After
    public void stop() {
        server.stop();
        // Locale and DebugFlags.restricted are static and outlive a test, so they go back to "en"
        // and false here.
        Translations.setLocaleCode("en");
        DebugFlags.restricted = false;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    /**
     * The shadow hands out each started intent once, so a second call returns the next one or
     * null.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Both stores are cleared because the rate test checks each one separately and needs an
     * unrated start for every rating.
     */
    private static void clearRated() {
        Prefs.app().edit().remove("rated").commit();
        Prefs.remote().edit().remove("rated").commit();
    }

    /** The rating bar shows with the feature on; a low rating opens the router, 0 or the minimum thank; both send rated. */
    @Test
    public void rateDialogRoutesLowRatingAndThanksOthers() throws Exception {
        // The remote "five_star_trick" flag decides whether the dialog shows the star bar.
        Prefs.remote().edit().putBoolean("five_star_trick", true).commit();
        // Rating 3 is routed to a mail intent; 4 and 0 get the thank-you toast and set the app's
        // "rated" flag.
        for (float rating : new float[]{3, 4, 0}) {
            clearRated();
            Analytics.events.clear();
            new FiveStarRateDialog(host).showRateDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Analytics.events.contains("show_rate_five_star"));
            assertEquals(View.VISIBLE, visibility(dialog, R.id.ratingBar));
            assertEquals(View.GONE, visibility(dialog, R.id.rate_button));
            RatingBar bar = dialog.findViewById(R.id.ratingBar);
            // Setting 2 first makes every final rating, 0 included, a real change from the bar's
            // current value, which is what reveals rate_button.
            bar.setRating(2);
            bar.setRating(rating);
            assertEquals(View.VISIBLE, visibility(dialog, R.id.rate_button));
            // Cleared so that, for rating 3, the latest toast is null instead of one left over
            // from the loop before.
            ShadowToast.reset();
            dialog.findViewById(R.id.rate_button).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            Intent mail = nextStarted();
            // Only the routed rating starts an intent, and its data must be a mailto: URI.
            assertEquals(rating == 3, mail != null && mail.getDataString().startsWith("mailto:"));
            assertEquals(rating != 3, Prefs.app().getBoolean("rated", false));
            assertEquals(rating != 3 ? "Thank you!" : null, ShadowToast.getTextOfLatestToast());
            // The remote "rated" flag is set on every path, the routed rating included.
            assertTrue(Prefs.remote().getBoolean("rated", false));
        }
        // With the flag off the bar stays hidden and the dialog runs a countdown in its private
        // "timer" field, read here through reflection.
        Prefs.remote().edit().putBoolean("five_star_trick", false).commit();
        FiveStarRateDialog rate = new FiveStarRateDialog(host);
        rate.showRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, visibility(dialog, R.id.ratingBar));
        Field field = FiveStarRateDialog.class.getDeclaredField("timer");
        field.setAccessible(true);
        CountdownTimer timer = (CountdownTimer) field.get(rate);
        assertTrue(timer.isRunning());
        // Cancelling the dialog and idling the looper must stop that countdown.
        dialog.cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(timer.isRunning());
    }

    /**
     * The fixed title and summary are what the tests check; trialDays 0 gives no trial box, and
     * the launcher icon makes the image visible without any network.
     */
    private PaidFeatureDialog paid(int trialDays) {
        PaidFeatureDialog paid = new PaidFeatureDialog(activity, "Radar", "See the rain", 7);
        paid.setTrialDaysLeft(trialDays);
        paid.setImageResId(R.mipmap.ic_launcher);
        return paid;
    }

    /** Opens the dialog; opened counts Try, dismissed the dismiss callback, finished the finish events. */
    private Dialog show(PaidFeatureDialog paid, AtomicInteger opened, AtomicInteger dismissed, AtomicInteger finished) {
        paid.setDismissCallback(dismissed::incrementAndGet);
        paid.getFinishEvents().add((EventListener<Object>) e -> finished.incrementAndGet());
        // show takes the Try action; idling lets the dialog appear before getLatestDialog picks it
        // up.
        paid.show(opened::incrementAndGet);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A trial offer in portrait: texts, the remote image for the language, Buy unpaid, Try opens. */
    @Test
    public void paidFeatureOffersTrialBuyAndImage() throws Exception {
        AtomicInteger opened = new AtomicInteger(), dismissed = new AtomicInteger(), finished = new AtomicInteger();
        // The "uk" locale has no image in the served list, so the dialog has to fall back to one
        // of the listed languages.
        Translations.setLocaleCode("uk");
        PaidFeatureDialog paid = paid(5);
        // Images are looked up under base + "/paid" for the comma-separated languages; only ru
        // exists on the server.
        paid.setImageSource(base + "/paid", "ru,en");
        Dialog dialog = show(paid, opened, dismissed, finished);
        assertEquals("Radar", text(dialog, R.id.title));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.summary));
        assertEquals("Days left: 5", text(dialog, R.id.trial_days_left_notice));
        assertEquals(View.GONE, visibility(dialog, R.id.reward_box));
        assertEquals(View.GONE, visibility(dialog, R.id.yowindow_box));
        ImageView image = dialog.findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Ukrainian takes the Russian image (the only one served), fit to the view.
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getWidth());

        // Buy does nothing in the test environment but toast, so the dialog stays open and Try is
        // not counted.
        dialog.findViewById(R.id.add_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Purchases are not available", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, opened.get());
        // Try runs the open action once and closes the dialog, firing finish but not the dismiss
        // callback.
        dialog.findViewById(R.id.try_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, opened.get());
        assertFalse(dialog.isShowing());
        assertEquals(0, dismissed.get());
        assertEquals(1, finished.get());
    }

    /** Landscape with the debug flag hides summary and image; the final day is tinted; no reward shows the app name. */
    @Test
    @Config(qualifiers = "land")
    public void paidFeatureFinalDayInRestrictedLandscape() {
        // Together with the "land" qualifier, the restricted flag hides the summary and the image
        // and shows yowindow_box.
        DebugFlags.restricted = true;
        PaidFeatureDialog paid = paid(1);
        paid.setRewardEnabled(false);
        Dialog dialog = show(paid, new AtomicInteger(), new AtomicInteger(), new AtomicInteger());
        assertEquals(View.GONE, visibility(dialog, R.id.summary));
        assertEquals(View.GONE, visibility(dialog, R.id.image));
        assertEquals(View.VISIBLE, visibility(dialog, R.id.yowindow_box));
        TextView notice = dialog.findViewById(R.id.trial_days_left_notice);
        assertEquals("Final day", notice.getText().toString());
        // With one trial day the notice reads "Final day" on a solid 0xFFAF1900 background with
        // white text.
        assertEquals(0xFFAF1900, ((ColorDrawable) notice.getBackground()).getColor());
        assertEquals(Color.WHITE, notice.getCurrentTextColor());
    }

    /**
     * Without a trial: the video with a controller (which ends unrewarded), else Try; every close fires
     * finish. Without title and local image both are hidden, even with a remote image source.
     */
    @Test
    public void paidFeatureRewardBoxAndCloses() {
        for (boolean video : new boolean[]{true, false}) {
            AtomicInteger opened = new AtomicInteger(), dismissed = new AtomicInteger(), finished = new AtomicInteger();
            // The video case keeps the title and launcher image from paid; the other case has a
            // null title and summary and no local image, so title and image both stay hidden
            // despite the remote source.
            PaidFeatureDialog paid = video ? paid(0) : new PaidFeatureDialog(activity, null, null, 7);
            // Empty owner implementations leave the video unrewarded, so the click ends with
            // opened still 0.
            if (video) paid.initRewardedVideo(new RewardedVideoOwner() {}, new InterstitialOwner() {});
            else paid.setImageSource(base + "/paid", "en");
            Dialog dialog = show(paid, opened, dismissed, finished);
            assertEquals(View.GONE, visibility(dialog, R.id.trial_box));
            assertEquals(video ? View.VISIBLE : View.GONE, visibility(dialog, R.id.title));
            assertEquals(video ? View.VISIBLE : View.GONE, visibility(dialog, R.id.image));
            assertEquals(video ? "Watch video" : "Try", text(dialog, R.id.watch_reward_video));
            assertEquals(video ? View.VISIBLE : View.GONE, visibility(dialog, R.id.watch_reward_text));
            dialog.findViewById(R.id.watch_reward_video).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(video ? 0 : 1, opened.get());
            assertEquals(0, dismissed.get());
            assertEquals(1, finished.get());
        }
        // Both a touch outside the window and "Not now" count as dismissal: the dismiss callback
        // and finish each fire once, Try never.
        for (boolean outside : new boolean[]{true, false}) {
            AtomicInteger opened = new AtomicInteger(), dismissed = new AtomicInteger(), finished = new AtomicInteger();
            Dialog dialog = show(paid(0), opened, dismissed, finished);
            if (outside) {
                // obtain takes down time, event time, action, x, y and meta state; only
                // ACTION_OUTSIDE matters here.
                dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            } else {
                dialog.findViewById(R.id.not_now).performClick();
            }
            shadowOf(getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(0, opened.get());
            assertEquals(1, dismissed.get());
            assertEquals(1, finished.get());
        }
    }

    /** The uninstall button asks to delete the free edition and closes the app. */
    @Test
    public void uninstallFreeDeletesFreeEdition() {
        AlertDialog dialog = UninstallFreeDialog.createUninstallDialog(activity);
        dialog.show();
        // The expected message includes the line break the dialog puts between its two sentences.
        assertEquals("You have both Full and Free editions of YoWindow installed.\nPlease, uninstall YoWindow Free, to avoid the confusion.",
                shadowOf(dialog).getMessage().toString());
        assertEquals("Uninstall \"YoWindow Free\"", shadowOf(dialog).getTitle().toString());
        // Positive asks the system to delete the package "yo.app.free" and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:yo.app.free", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** The store button opens the product page; the dismissal that follows closes the app. */
    @Test
    public void incompatibleOpensStoreAndFinishes() {
        // The second argument is appended to the title after ":( ", giving ":( x86".
        AlertDialog dialog = IncompatibleDialog.createIncompatibleDialog(activity, "x86");
        dialog.show();
        assertEquals(":( x86", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent's data must equal StoreUtil.productPageUrl exactly.
        assertEquals(StoreUtil.productPageUrl, intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** A load off the main thread gives the bitmap; on the main thread or a missing file it logs and gives null. */
    @Test
    public void loadBitmapSafelyGivesBitmapOrNull() throws Exception {
        // The test thread is the main thread here, so this load fails: it returns null and logs
        // "Picasso get error".
        assertNull(PicassoBitmapKt.loadBitmapSafely(Picasso.get().load(base + "/paid/ru.jpg")));
        assertTrue(Log.dump().contains("Picasso get error"));
        // supplyAsync runs the load on the common pool, off the main thread, so the served
        // 30-pixel-wide JPEG comes back.
        Bitmap bitmap = CompletableFuture.supplyAsync(() -> PicassoBitmapKt.loadBitmapSafely(Picasso.get().load(base + "/paid/ru.jpg"))).get();
        assertEquals(30, bitmap.getWidth());
        // en.jpg is not on the server, so the load fails and returns null even off the main
        // thread.
        assertNull(CompletableFuture.supplyAsync(() -> PicassoBitmapKt.loadBitmapSafely(Picasso.get().load(base + "/paid/en.jpg"))).get());
    }
}
