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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.browser.Browser;
import app.guide.GuideController;
import app.landscape.hud.LandscapeViewHost;
import app.store.StoreUtil;

import i18n.FeatureFlags;

import java.util.List;

import stage.StageController;

import yo.activity.MainActivity;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * The main screen: it owns the stage with its HUD and the guides shown over it, and opens the
 * screens that the HUD and the guides ask for.
 */
public class GuideHost extends Fragment {
    /** Where a low rating goes: a feedback mail. */
    public final RateRouter rateRouter = new RateRouter();
    private StageController stage;
    private GuideController guideController;
    private long lastActivityTime = System.currentTimeMillis();
    private boolean disposed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 1 is the main screen.
        stage = new StageController(this, 1);
        new LandscapeViewHost(stage);
        guideController = new GuideController(this);
    }

    /** The view the GL stage is drawn on, at the view's size; a touch on it counts as user activity. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                stage.getView().getStage().setSize(right - left, bottom - top));
        view.setOnTouchListener((v, event) -> {
            lastActivityTime = System.currentTimeMillis();
            return false;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        stage.setPaused(false);
    }

    @Override
    public void onPause() {
        stage.setPaused(true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        disposed = true;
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

    /** Guides wait while the screen is not in front. */
    public boolean isBusy() {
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

    /** This screen has no news panel. */
    public NewsHost getNewsHost() {
        return null;
    }

    public void refresh() {
        stage.refreshStage(false);
    }

    public void openAppStore() {
        Browser.open(getActivity(), Uri.parse(StoreUtil.productPageUrl));
    }

    /** The app's settings are its system settings page. */
    public void openSettings() {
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
        return new LandscapeCatalog();
    }

    public MenuController getMenuController() {
        return new MenuController();
    }

    public PermissionRequester getPermissionRequester() {
        return new PermissionRequester();
    }

    public void showThanks() {
        Toast.makeText(getActivity(), FeatureFlags.translate("Thank you!"), Toast.LENGTH_SHORT).show();
    }

    /** Lists the known landscapes; picking one previews it on the stage. */
    public final class LandscapeCatalog {
        /** Collections are not kept apart here, so every landscape is listed; landscapeId is checked. */
        public void open(String collectionId, String landscapeId) {
            List<String> ids = LandscapeInfoCollection.ids();
            String[] items = ids.toArray(new String[0]);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(FeatureFlags.translate("Landscapes"))
                    .setSingleChoiceItems(items, ids.indexOf(landscapeId), (dialog, which) -> {
                        dialog.dismiss();
                        stage.selectLandscape(items[which], true);
                    })
                    .show();
        }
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
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
        }
    }

    /** A panel that shows the app's news. */
    public interface NewsHost {
        void open();
    }

    public final class RateRouter {
        public void open() {
            Browser.open(requireActivity(), Uri.parse("mailto:?subject=" + Uri.encode("Feedback")));
        }
    }
}
