/*
 * Runs the HUD swipe tutorial in the mode set by setLevel, which defaults to MODE_DEFAULT, and
 * completes when it finishes. launch posts attach to the stage main thread, and attach takes the
 * swipe controller, sets its mode, listens for its onFinished and starts it. When the tutorial
 * finishes, the listener removes itself and posts a completion check to the dispatcher. doDispose
 * queues stopping the controller on the main thread.
 */
package app.guide;

import core.AppServices;
import core.Log;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.event.EventListener;
import stage.StageController;

public class StageTipGuide extends BaseGuide {
	private static StageTipGuide instance;
	private HudSwipeTutorialController screen;

	private int level = HudSwipeTutorialController.MODE_DEFAULT;


	public StageTipGuide(GuideController controller) {
		super(controller);
		if (instance != null) Log.e("ourInstance is not null");
		instance = this;
	}

	@Override
	protected void doDispose() {
		super.doDispose();
		// screen is set and cleared on the main thread, so it is stopped there as well.
		getStage().getMainThread().enqueue(new Function0<Unit>() {
			@Override
			public Unit invoke() {
				if (screen != null) {
					screen.stop();
					screen = null;
				}
				return null;
			}
		});
		instance = null;
	}

	public void setLevel(int value) {
		level = value;
	}

	@Override
	protected void launch() {
		final StageController stage = getStage();
		stage.getMainThread().post(() -> attach(stage));
	}

	private void attach(StageController stage) {
		// A guide that became busy before the post ran never touches the controller.
		if (isBusy()) return;
		screen = stage.getHud().getSwipeController();
		screen.setMode(level);
		screen.onFinished.add(completionListener);
		screen.start();
	}


	// Completes the guide on the dispatcher once the swipe tutorial has finished
	private EventListener completionListener = new EventListener () {

		@Override
		public void onEvent(Object event) {
			screen.onFinished.remove(this);
			AppServices.getInstance().dispatcher().post(() -> checkCompletion());
		}

		private Unit checkCompletion() {
			if (cancelled) return null;
			if (isBusy()) return null;
			complete();
			return null;
		}
	};

}
