package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.guide.FirstRunGuide;
import app.landscape.hud.LandscapeViewHost;
import app.navigation.GuideHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

import stage.StageController;

import testing.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final AppStart app = new AppStart();

    @Test
    public void launchesWithoutException() {
        assertFalse(app.launch(null).getMainActivity().isFinishing());
    }

    /** A plain first launch shows a landscape with the whole HUD on the stage and starts the first-run guide. */
    @Test
    public void plainLaunchCreatesStageHudAndFirstGuide() {
        StageController stage = app.launch(null).getStage();
        assertFalse(stage.isLoading());
        LandscapeViewHost hud = stage.getHud().getLandscapeView();
        Stage root = stage.getView().getStage();
        for (DisplayObject part : new DisplayObject[]{hud, hud.getSwipePanel(), hud.getForecastController().getPanel(),
                hud.getTimeBarHost().getTimeBar(), hud.getPanel().getTimeIndicator(), hud.getPrecipitation().getView(),
                stage.getHud().getHeaderController().getActionButtons(), hud.getLiveButtonController().getContainer(),
                hud.getWeatherButton(), hud.getSearchBar(), hud.getInfoFlowController().infoFlow,
                hud.getPullToUpdateController().getPullIndicator(), hud.getRestoreViewController().getButton(),
                hud.getLandscapePanel(), hud.getAlarmPrompt().getView()}) {
            assertSame(root, part.getStage());
        }
        assertTrue(stage.getHost().getGuideController().getCurrent() instanceof FirstRunGuide);
    }

    /** A launch for a location selects it, and the header's location button shows its name. */
    @Test
    public void locationExtraShowsThatLocation() {
        GuideHost host = app.launch(new Intent().putExtra("locationId", "2643743"));
        assertEquals("2643743", host.getStage().getModel().getLocation().getSelectedId());
        DisplayObject button = host.getStage().getHud().getHeaderController().getLocationController().getButton();
        assertTrue(AppStart.texts(button).contains("2643743"));
    }
}
