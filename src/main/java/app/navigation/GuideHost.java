/*
 * The main screen fragment. onCreate builds the stage controller and its HUD, plus the controllers
 * for guides, back stack, alarms and app indexing. It then either opens the launch intent or
 * refreshes a restored stage. A session listener waits until the stage stops loading and then
 * posts the first guide to the main thread. The lifecycle callbacks pause and resume the stage and
 * forward start, stop and pause to the controllers. onDestroy marks the host disposed before
 * tearing them down, a flag that posted work checks. The remaining methods open other screens: the
 * store, system settings, news, the catalog, the menu and a feedback mail.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.browser.Browser;
import app.dates.TimeUtils;
import app.guide.GuideController;
import app.landscape.hud.LandscapeViewHost;
import app.store.StoreUtil;

import i18n.Translations;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Moment;

import stage.StageController;

import yo.activity.MainActivity;
import yo.lib.model.landscape.api.common.LandscapeWebClient;

/**
 * The main screen: it owns the stage with its HUD and the guides shown over it, and opens the
 * screens that the HUD and the guides ask for.
 */
public class GuideHost extends Fragment {
    /** Where a low rating goes: a feedback mail. */
    public final RateRouter rateRouter = new RateRouter();
    private StageController stage;
    private GuideController guideController;
    private BackStackController backStackController;
    private MainAlarmController alarmController;
    private AppIndexingController appIndexingController;
    /** The first guide starts once the stage shows a landscape, after what the launch posted (an alarm prompt). */
    private final EventListener<Event> stageReadyListener = e -> {
        // Session events that come while the stage is loading are ignored; the listener stays
        // registered until a non-loading event arrives.
        if (stage.isLoading()) return;
        // Removed at once, so the first guide starts at most once per host.
        stage.sessionEvent.remove(this.stageReadyListener);
        stage.getMainThread().post(() -> {
            // The posted task can run after onDestroy, so it checks the disposed flag first.
            if (!isDisposed()) guideController.startFirstGuide();
        });
    };
    /**
     * Starts at creation time, so a screen that was never touched reports its creation as the last
     * activity.
     */
    private long lastActivityTime = System.currentTimeMillis();
    private boolean disposed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 1 is the main screen.
        stage = new StageController(this, 1);
        // The HUD registers itself with the stage controller in its constructor, so it needs no
        // field here.
        new LandscapeViewHost(stage);
        guideController = new GuideController(this);
        backStackController = new BackStackController(stage);
        alarmController = new MainAlarmController(this);
        appIndexingController = new AppIndexingController(this);
        appIndexingController.onCreate();
        stage.sessionEvent.add(stageReadyListener);
        // A restored screen shows what it showed; a new one opens the launch intent.
        if (savedInstanceState == null) {
            alarmController.handleAlarmIntent(requireActivity().getIntent());
            open(getMainActivity().getInput());
        } else {
            stage.refreshStage(false);
        }
        new LocationSearch(this);
    }

    /** Shows what the launch intent asked for: its location (the new root for Back, else the selected one), its landscape file and its moment. */
    public void open(ActivityInputParser input) {
        if (input != null && input.locationId != null) {
            stage.navigate(input.locationId, true);
            backStackController.changeRootLocation(input.locationId);
        } else {
            stage.refreshStage(false);
        }
        if (input != null && input.fileUri != null) {
            // The file URI is passed in its string form, as the landscape id.
            stage.selectLandscape(input.fileUri.toString(), true);
        }
        if (input != null && (TimeUtils.isSet(input.date) || TimeUtils.isSet(input.time))) {
            // Its date (else today) at its time (else now) by the clock's zone; the live button returns to now.
            Moment moment = stage.getSession().getClock().moment;
            // With day = 86400000 ms, now % day is the local time of day and now - now % day is
            // local midnight. For example, a time of 9:00 (32400000) with no date gives today's
            // local midnight plus 32400000.
            long day = 86400000L, now = TimeUtils.localMillis(moment.getTimeZone());
            long local = (TimeUtils.isSet(input.date) ? input.date : now - now % day) + (TimeUtils.isSet(input.time) ? input.time : now % day);
            // local is a wall-clock value in the clock's zone; subtracting that zone's offset
            // turns it into epoch ms. For example, 10:00 local at a +2 h offset becomes 08:00 UTC.
            moment.setTimeMs(local - moment.getTimeZone().getOffset(local));
        }
    }

    /** The view the GL stage is drawn on, at the view's size; a touch on it counts as user activity. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        // Every layout change resizes the GL stage to the view's new width and height in pixels.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                stage.getView().getStage().setSize(right - left, bottom - top));
        view.setOnTouchListener((v, event) -> {
            lastActivityTime = System.currentTimeMillis();
            // Returns false, so the touch is not consumed and the view's own touch handling still
            // runs.
            return false;
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        appIndexingController.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stage runs only between onResume and onPause.
        stage.setPaused(false);
    }

    @Override
    public void onPause() {
        stage.setPaused(true);
        alarmController.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        appIndexingController.stop();
        alarmController.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Set first, so posted work and guides see the host as gone while the teardown runs.
        disposed = true;
        guideController.cancelCurrent();
        alarmController.dispose();
        backStackController.dispose();
        stage.dispose();
        super.onDestroy();
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public Context getThemedContext() {
        return getActivity();
    }

    public StageController getStage() {
        return stage;
    }

    public GuideController getGuideController() {
        return guideController;
    }

    public BackStackController getBackStackController() {
        return backStackController;
    }

    public MainAlarmController getAlarmController() {
        return alarmController;
    }

    /** Guides wait while the screen is not in front. */
    public boolean isBusy() {
        // Also true after onDestroy and while the fragment is paused, since isResumed is false
        // then.
        return disposed || !isResumed();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isDestroyed() {
        return disposed;
    }

    /** Epoch ms of the user's last touch on the screen. */
    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /** The app's news are a page on its server. */
    public NewsHost getNewsHost() {
        // Each call returns a new lambda that opens the server's news path on the stage, not in an
        // external browser.
        return () -> stage.openUrl(LandscapeWebClient.getServerUrl() + "/news", false);
    }

    public void openAppStore() {
        Browser.open(getActivity(), Uri.parse(StoreUtil.productPageUrl));
    }

    /** The app's settings are its system settings page. */
    public void openSettings() {
        // Opens the system details page of this app's own package.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requireContext().getPackageName(), null)));
    }

    public void openCurrentSettings() {
        openSettings();
    }

    public void openLandscapePicker() {
        getLandscapeCatalog().open(null, null);
    }

    public LandscapeCatalog getLandscapeCatalog() {
        return LandscapeCatalog.of(this);
    }

    public MenuController getMenuController() {
        // A new wrapper on each call; it holds no state of its own.
        return new MenuController();
    }

    public PermissionRequester getPermissionRequester() {
        return new PermissionRequester();
    }

    public void showThanks() {
        Toast.makeText(getActivity(), Translations.translate("Thank you!"), Toast.LENGTH_SHORT).show();
    }

    /** The screen's menu is the activity's options menu. */
    public final class MenuController {
        public void open() {
            requireActivity().openOptionsMenu();
        }
    }

    /** Asks for the notification permission, which offers need. */
    public final class PermissionRequester {
        public void request() {
            // Uses request code 1; the framework delivers the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
    }

    /** A panel that shows the app's news. */
    public interface NewsHost {
        void open();
    }

    public final class RateRouter {
        public void open() {
            // Opens a mail draft with no recipient and the URI-encoded subject Feedback.
            Browser.open(requireActivity(), Uri.parse("mailto:?subject=" + Uri.encode("Feedback")));
        }
    }
}
