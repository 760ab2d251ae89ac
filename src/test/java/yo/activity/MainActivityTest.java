/*
 * Launches MainActivity through the AppStart rule and checks what shows at start: the activity
 * keeps running, the stage and every HUD part are built, and a locationId extra selects a
 * location. It also checks that the more menu opens its screens. The rule closes the activity
 * after each test, so every test starts from a fresh launch.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import app.guide.FirstRunGuide;
import app.landscape.hud.LandscapeViewHost;
import app.navigation.GuideHost;
import app.navigation.LandscapeCatalog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.mp.event.Event;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

import stage.StageController;

import testing.AppStart;

import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void launchesWithoutException() {
        // A plain launch with a null intent; afterwards the activity must not be finishing.
        assertFalse(app.launch(null).getMainActivity().isFinishing());
    }

    /** A plain first launch shows a landscape with the whole HUD on the stage and starts the first-run guide. */
    @Test
    public void plainLaunchCreatesStageHudAndFirstGuide() {
        StageController stage = app.launch(null).getStage();
        // Loading has finished by the time launch returns, because launch idled the looper.
        assertFalse(stage.isLoading());
        LandscapeViewHost hud = stage.getHud().getLandscapeView();
        Stage root = stage.getView().getStage();
        // Every HUD part must sit under the same root Stage as the stage view; a part that was
        // built but never added would fail assertSame.
        for (DisplayObject part : new DisplayObject[]{hud, hud.getSwipePanel(), hud.getForecastController().getPanel(),
                hud.getTimeBarHost().getTimeBar(), hud.getPanel().getTimeIndicator(), hud.getPrecipitation().getView(),
                stage.getHud().getHeaderController().getActionButtons(), hud.getLiveButtonController().getContainer(),
                hud.getWeatherButton(), hud.getSearchBar(), hud.getInfoFlowController().infoFlow,
                hud.getPullToUpdateController().getPullIndicator(), hud.getRestoreViewController().getButton(),
                hud.getLandscapePanel(), hud.getAlarmPrompt().getView()}) {
            assertSame(root, part.getStage());
        }
        // On a first run, the guide controller's current guide is a FirstRunGuide.
        assertTrue(stage.getHost().getGuideController().getCurrent() instanceof FirstRunGuide);
    }

    /** A launch for a location selects it, and the header's location button shows its name. */
    @Test
    public void locationExtraShowsThatLocation() {
        // The extra's value is passed on unchanged as the selected location id.
        GuideHost host = app.launch(new Intent().putExtra("locationId", "2643743"));
        assertEquals("2643743", host.getStage().getModel().getLocation().getSelectedId());
        DisplayObject button = host.getStage().getHud().getHeaderController().getLocationController().getButton();
        // texts reads the labels directly under the location button, and one of them must be the
        // id itself.
        assertTrue(AppStart.texts(button).contains("2643743"));
    }

    /** The more button opens the menu; its items open the landscape catalog, the rate dialog and the app's settings. */
    @Test
    public void moreMenuItemsOpenTheirScreens() {
        // Robolectric creates a manifest's provider on first use; Picasso.get() needs PicassoProvider's context.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("yo.app.com.squareup.picasso").close();
        GuideHost host = app.launch(null);
        // Dispatching onAction takes the same path as a tap; the options menu opens once the
        // looper is idled.
        host.getStage().getHud().getHeaderController().getActionButtons().moreButton.onAction.dispatch(new Event("action"));
        ShadowLooper.idleMainLooper();
        ShadowActivity activity = shadowOf(host.getMainActivity());
        // The menu holds three items: landscapes, rate and settings.
        assertEquals(3, activity.getOptionsMenu().size());
        activity.clickMenuItem(R.id.landscapes);
        ShadowLooper.idleMainLooper();
        // The catalog opens as a child fragment of the host and is found by its tag.
        assertNotNull(host.getChildFragmentManager().findFragmentByTag(LandscapeCatalog.TAG));
        activity.clickMenuItem(R.id.rate);
        // The rate item opens a dialog; the latest dialog's title is read from its title view.
        assertEquals("Rate YoWindow", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        activity.clickMenuItem(R.id.settings);
        // The settings item starts the system screen for the app's details, read from the next
        // started intent.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, activity.getNextStartedActivity().getAction());
    }
}
