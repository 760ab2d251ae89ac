/*
 * Picks the single onboarding or promo guide to run when the app starts, and tracks the running
 * guide for one host. startFirstGuide tests a fixed priority list of conditions drawn from local
 * settings, remote settings and feature flags, then hands the chosen guide to startGuide.
 * startGuide cancels any guide already in current. Three listeners chain the early guides:
 * first-run, then the time-swipe tutorial, then the inspector tutorial, then the dialog guide.
 * Each listener disposes the guide it receives and moves on only when that guide's isFinished()
 * returns false. The tutorialStarted flag is shared by startFirstGuide and initialListener, so the
 * inspector tutorial starts at most once per controller.
 */
package app.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import app.dates.TimeUtils;
import app.navigation.GuideHost;
import app.navigation.PromoPurchase;

import components.AppComponents;

import core.AppServices;
import platform.DebugFlags;
import core.Log;

import i18n.Translations;

import java.util.HashMap;
import java.util.Map;

import locations.LandscapeManager;
import locations.LocationRecord;
import location.LocationInfo;

import kotlin.Unit;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import sale.SaleState;

import settings.AppSettings;
import settings.HintSettings;
import settings.NotificationGate;
import settings.RemoteSettings;
import settings.Timestamps;
import settings.TutorialSettings;

import diagnostics.Analytics;
import platform.BuildFlags;

import system.SystemChecks;

import yo.app.R;
import yo.lib.model.LocationLandscapeUtil;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

public class GuideController {
	private final GuideHost host;
	/**
	 * The one guide this controller tracks. startGuide replaces it; cancelCurrent and
	 * onGuideFinished clear it.
	 */
	private TutorialGuide current;
	private boolean started;
	private boolean tutorialStarted;

	public GuideController(GuideHost host) {
		this.host = host;
	}

	/**
	 * Does nothing when no guide is running. The guide is cancelled, so nothing of it starts after.
	 */
	public void cancelCurrent() {
		TutorialGuide current = this.current;
		if (current != null) {
			current.cancel();
			this.current = null;
		}
	}

	public TutorialGuide getCurrent() {
		return this.current;
	}

	public GuideHost getHost() {
		return this.host;
	}

	/**
	 * A guide that has already been replaced is ignored. Without this, a late finish from a
	 * cancelled guide would clear the newer current guide.
	 */
	void onGuideFinished(TutorialGuide guide) {
		if (current != guide) return;
		current = null;
	}

	/**
	 * The single positive button opens appUrl through the stage. The dialog has no negative
	 * button, and cancelling it just closes it.
	 */
	public void showOpenDialog(String title, String message, final String appUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton(Translations.translate("Open"), (d,w) -> openAppUrl(appUrl, d,w));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showUpdateDialog(String title) {
		String message = Translations.translate("You need to update YoWindow");
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		builder.setMessage(message).setCancelable(true)
				.setIcon(R.mipmap.ic_launcher)
				.setTitle(title)
				.setPositiveButton(Translations.translate("Update"), (d, w) -> requestUpdate(d, w));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts the first guide whose conditions hold, in priority order. Each branch returns after
	 * startGuide, so normally one guide starts per call. The purchase promo is the exception: it
	 * is shown without returning, so a guide may still follow it. This method throws if called a
	 * second time.
	 */
	public void startFirstGuide() {
		// The flag is set before any early return, so a first call that starts nothing still
		// counts as the one allowed call.
		if (this.started) throw new IllegalStateException("startFirstGuide() called for the second time");
		started = true;
		if (host.getStage().getHud().isShown()) return;
		LocationInfo current = AppComponents.getInstance().getLocations().getCurrent();
		// A current location with no id is treated as a first run. welcomeListener then continues
		// the chain once that guide ends.
		if (current.getId() == null) {
			TutorialGuide guide = new FirstRunGuide(this);
			guide.onFinished.add(welcomeListener);
			startGuide(guide);
			return;
		}

		if (DebugFlags.skipWelcome) return;

		if (!AppSettings.isTimeSwipeTutorialSeen()) {
			TutorialGuide guide = new TimeSwipeTutorial(this);
			guide.onFinished.add(initialListener);
			startGuide(guide);
			return;
		}

		// The stage tip here uses the alternate swipe mode and is instant. The fallback at the end
		// of this method keeps the default mode.
		if (!HintSettings.isStageTipShown() && !AppSettings.isWidgetPromoSeen()) {
			StageTipGuide guide = new StageTipGuide(this);
			guide.setLevel(HudSwipeTutorialController.MODE_ALTERNATE);
			guide.instant = true;
			startGuide(guide);
			return;
		}

		if (!AppSettings.isInspectorTutorialSeen() && !TutorialSettings.isCompleted()) {
			// tutorialStarted is also set by initialListener. Whichever path runs first claims the
			// tutorial, and the other path logs an error and stops.
			if (tutorialStarted) {
				Log.e("Inspector Tutorial was already started");
				return;
			}
			tutorialStarted = true;
			TutorialGuide guide = new InspectorTutorial(this);
			guide.onFinished.add(inspectorListener);
			startGuide(guide);
			return;
		}

		if (AppComponents.getInstance().getFeatures().isEnabled("support_gdpr")) {
			PromoPurchase promo = host.getStage().getPurchase();
			// A missing or not-ready promo is skipped without effect, and the checks below go on.
			if (promo != null && promo.isReady()) {
				promo.show();
			}
		}

		String landscapeId = current.getId();
		LocationRecord landscapeInfo = LandscapeManager.find(landscapeId);

		// The landscape's own timezone supplies the local time for isDue. The result only matters
		// when the user's weather notification setting is also on.
		boolean weatherNotificationEnabled = landscapeInfo.isDue(TimeUtils.localMillis(landscapeInfo.getTimezone()), 4);
		weatherNotificationEnabled = weatherNotificationEnabled && AppSettings.isWeatherNotificationEnabled();

		// PromoGuide starts only when the current landscape's promo is not already enabled.
		if (weatherNotificationEnabled && !host.getStage().getLandscapes().getCurrent().getInfo().promo.enabled) {
			startGuide(new PromoGuide(this));
			return;
		}

		String[] newLandscapesFound = LocationLandscapeUtil.findLandscapesToNotifyAbout(landscapeId);
		// If notifications are not allowed, every found landscape is marked as notified. This
		// keeps the same landscapes from being reconsidered on later launches.
		if (newLandscapesFound.length != 0) {
			if (NotificationGate.isAllowed()){
				startGuide(new NewLandscapesGuide(this));
				return;
			}
			LocationLandscapeUtil.markAllLandscapesNotified(landscapeId);
		}
		final boolean newLandscapesNotificationPending = AppSettings.getBoolean("new_landscapes_notification_pending", false);
		// The pending flag asks for the dialog form of the guide. When notifications are not
		// allowed, the flag is cleared so it does not linger.
		if (newLandscapesNotificationPending){
			if (NotificationGate.isAllowed()) {
				NewLandscapesGuide guide = new NewLandscapesGuide(this);
				guide.showDialog = true;
				startGuide(guide);
				return;
			} else {
				AppSettings.setBoolean("new_landscapes_notification_pending", false);
			}
		}

		// The dialog guide runs only if neither the first-run guide nor the first-run dialog has
		// been seen.
		if (!AppSettings.isFirstRunGuideSeen() && !AppSettings.isFirstRunDialogSeen()) {
			startGuide(new DialogGuide(this));
			return;
		}

		boolean externalStorage = SystemChecks.isOnExternalStorage(host.getContext());
		// The storage location is logged on every call that gets this far, whether or not the
		// storage guide is shown.
		Map<String, String> map = new HashMap<>();
		map.put("action", Boolean.toString(externalStorage));
		Analytics.logEvent("externalStorage", map);

		if (AppSettings.isAlarmPromoAllowed() && externalStorage) {
			startGuide(new ExternalStorageGuide(this));
			return;
		}

		boolean temperatureIsShown = AppSettings.isTemperatureSeen() && AppSettings.isTemperatureShown();
		// The later guides are considered only if one of these conditions holds. Otherwise the
		// else branch starts a default-mode stage tip. In a non-debug build, fewer than 15
		// sessions is enough on its own.
		if (temperatureIsShown
				|| AppSettings.isWidgetPromoSeen()
				|| AppSettings.isCollectionsSeen()
				|| (AppSettings.getSessionCount() < 15 && !BuildFlags.isDebug)) {

			long now = TimeUtils.now();
			boolean recentlyShown;
			long lastGuideTime = Timestamps.getLastGuideTime();
			// An undefined last time means no guide was recorded, so nothing counts as recent.
			// Example: last guide at 10:00:00, now 10:00:45 gives 45000 < 60000, so the permission
			// guide is held back.
			if (!TimeUtils.isUndefined(lastGuideTime)) {
				recentlyShown = now - lastGuideTime < 60 * 1000;
			} else {
				recentlyShown = false;
			}
			// All five conditions must hold: sale not paused, remote switch on, sale available, at
			// least 25 sessions, and no guide in the last minute.
			if (!SaleState.paused && RemoteSettings.isEnabledRemotely() && SaleState.isAvailable() && AppSettings.getSessionCount() >= 25 && !recentlyShown) {
				startGuide(new PermissionGuide(host, this));
				return;
			}

			// showUpdatePromo starts its own guide when it returns true, so nothing else may start
			// after it.
			if (showUpdatePromo()) return;

			boolean showPhotoLandscape = landscapeInfo.isUpdatedSince(TimeUtils.now());
			if (!AppSettings.isPhotoLandscapeSeen()) {
				long photoCount = RemoteSettings.getLong("photoLandscape");
				// A remote value of -1 turns this guide off. Otherwise it is a minimum session
				// count; for example, a value of 5 with 6 sessions passes if the landscape was
				// updated.
				if (photoCount != -1 && AppSettings.getSessionCount() >= photoCount && showPhotoLandscape) {
					startGuide(new PhotoLandscapeGuide(this));
					return;
				}
			}

			boolean offerAvailable = AppComponents.getInstance().getFeatures().getSaleCount() > 0 && SaleState.offers.getCurrent().isValid();
			if (offerAvailable){
				long currentTime = TimeUtils.now();
				long saleStart = RemoteSettings.getSaleStart();
				// The sale counters are reset every 30 days
				boolean renew = saleStart == 0 || (saleStart + 30 * 24 * 60 * 60 * 1000L) < currentTime;
				if (renew) {
					RemoteSettings.setSaleStart(currentTime);
					RemoteSettings.setLong("sale", 0);
					RemoteSettings.setDefaultLong("sale", 4);
				}
				long saleCount = RemoteSettings.getLong("sale");
				// As with the photo threshold, -1 disables the offer, and otherwise the value is
				// the minimum session count.
				if (saleCount != -1 && AppSettings.getSessionCount() >= saleCount){
					startGuide(new SaleOfferGuide(this));
					return;
				}
			}

			// From here on, each guide class decides through its own shouldShow check. The first
			// check that passes wins.
			if (CollectionsGuide.shouldShow(host.getActivity())) {
				startGuide(new CollectionsGuide(this));
				return;
			}

			if (AlarmClockGuide.shouldShowAlarmPrompt(host.getContext())) {
				startGuide(new AlarmClockGuide(this));
				return;
			}

			long value = RemoteSettings.getLong("temperatureNotificationMissing");
			if (TemperatureGuide.shouldShow() && value != -1 && AppSettings.getSessionCount() >= value) {
				startGuide(new TemperatureGuide(this));
				return;
			}

			if (WidgetPromoGuide.shouldShow(host.getActivity())) {
				startGuide(new WidgetPromoGuide(this));
				return;
			}

			// News is only considered when the host provides a news host.
			if (host.getNewsHost() != null) {
				boolean showNews = NewsGuide.shouldShow();

				if (showNews) {
					startGuide(new NewsGuide(this));
					return;
				}
			}


			int appVersionCode = AppSettings.getAppVersion();
			// Stored app version codes below 768 get the tablet guide, unless sync is enabled
			// remotely.
			if (appVersionCode < 768 && !RemoteSettings.isSyncEnabled()) {
				startGuide(new TabletGuide(this));
				return;
			}

			// This is the last candidate, so it needs no return. If it was already shown, no guide
			// starts in this branch.
			if (!RemoteSettings.isShown("reportWeatherButton")) {
				startGuide(new ReportWeatherGuide(this));
			}
		}
		else
		{
			startGuide(new StageTipGuide(this));
		}
	}

	/**
	 * Any running guide is cancelled first, and the new guide becomes current before start(). That
	 * way it is already tracked while it launches.
	 */
	public void startGuide(TutorialGuide guide) {
		Log.d("GuideController", "startGuide: %s", guide);
		if (this.current != null) {
			Log.w("startGuide(), myCurrentGuide is not null, value=" + current + ", cancelled");
			this.current.cancel();
		}
		this.current = guide;
		guide.start();
	}

	private boolean showUpdatePromo() {
		String id = "com.yowindow.ocean" + "-update";
		// Shown only while the id is not marked as shown remotely, and only for stored app
		// versions up to 1039.
		boolean shouldShow = !RemoteSettings.isShown(id) && AppSettings.getAppVersion() <= 1039;
		if (shouldShow) {
			UpdatePromoGuide promo = new UpdatePromoGuide(this, "com.yowindow.ocean", R.drawable.ocean_promo_512);
			promo.setHeadline(Translations.translate("Updated"));
			promo.setTitle(Translations.translate(LandscapeInfoCollection.get("com.yowindow.ocean").getManifest().getName()) + " - " + Translations.translate("Updated"));
			promo.setMessage("\ud83d\udc33\u26f5\ud83d\udef3\ufe0f " + Translations.translate("Fish and ships"));
			promo.setPackageName(id);
			startGuide(promo);
			return true;
		}
		return false;
	}

	private void openAppUrl(String url, DialogInterface d, int w) {
		host.getStage().openUrl(url, false);
	}

	private void requestUpdate(DialogInterface d, int w) {
		host.openAppStore();
	}

	/**
	 * Waits for the first change from the inspector host and then completes. launch submits
	 * startTutorial to the stage main thread. That registers inspectorListener and starts the
	 * inspector. doDispose removes the listener again. The static instance is used only to log an
	 * error when a second tutorial is built while one is alive.
	 */
	public static class InspectorTutorial extends BaseGuide {
		static private InspectorTutorial instance;

		public InspectorTutorial(GuideController controller) {
			super(controller);
			if (instance != null) Log.e("ourInstance is not null");
			instance = this;
		}
		// Completes the tutorial on the dispatcher once the inspector reports a change
		private EventListener inspectorListener = new EventListener<Event>() {

			@Override
			public void onEvent(Event event) {
				// While busy, the event is ignored and the listener stays registered for the next
				// change.
				if (isBusy()) return;
				getStage().getHud().getInspectorHost().onChanged.remove(this);
				AppServices.getInstance().dispatcher().post(() -> checkCompletion());
			}

			private Unit checkCompletion() {
				// Cancellation and busy state are checked again because they can change between
				// posting and running.
				if (cancelled) return null;
				if (isBusy()) return null;
				complete();
				return null;
			}
		};

		private Unit startTutorial() {
			if (isBusy()) return null;
			InspectorHost inspectorHost = getStage().getHud().getInspectorHost();
			inspectorHost.onChanged.add(inspectorListener);
			inspectorHost.start();
			return null;
		}

		@Override
		protected void launch() {
			getStage().getMainThread().submit(() -> startTutorial());
		}

		@Override
		protected void doDispose() {
			super.doDispose();
			getStage().getHud().getInspectorHost().onChanged.remove(inspectorListener);
			instance = null;
		}
	}

	private static void saveWarningOptOut(CheckBox checkBox, DialogInterface d, int w) {
		// The "Show again" box starts checked. Leaving it checked stores false for hidden;
		// unchecking it hides the warning. Only the OK button saves the choice.
		AppSettings.setExternalStorageWarningHidden(!checkBox.isChecked());
	}

	private void showExternalStorageWarning() {
		View externalStorageView = View.inflate(host.getActivity(), R.layout.alert_check_box, null);
		CheckBox checkBox = externalStorageView.findViewById(R.id.alert_checkbox);
		checkBox.setChecked(true);
		checkBox.setText(Translations.translate("Show again"));
		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		String title = Translations.translate("YoWindow installed on an external storage.");
		builder.setMessage(Translations.translate("WARNING: YoWindow Wallpaper and Widgets may NOT be available when YoWindow is installed on an external storage (SD card)."))
				.setView(externalStorageView)
				.setCancelable(true)
				.setTitle(title)
				.setPositiveButton("OK", (d, w) -> saveWarningOptOut(checkBox, d, w));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Fires the host's permission request and completes at once, without waiting for the result.
	 */
	public static class PermissionGuide extends BaseGuide {
		static private PermissionGuide instance;
		private final GuideHost host;

		public PermissionGuide(GuideHost host, GuideController controller) {
			super(controller);
			if (instance != null) Log.e("ourInstance is not null");
			instance = this;
			this.host = host;
		}

		@Override
		protected void launch() {
			host.getPermissionRequester().request();
			complete();
		}

		@Override
		protected void doDispose() {
			super.doDispose();
			instance = null;
		}
	}

	/**
	 * A non-static inner class so it can call the controller's showExternalStorageWarning. The
	 * guide completes right after showing the dialog, so the dialog outlives the guide.
	 */
	private class ExternalStorageGuide extends BaseGuide {

		public ExternalStorageGuide(GuideController controller) {
			super(controller);
		}

		@Override
		protected void launch() {
			showExternalStorageWarning();
			complete();
		}
	}

	private EventListener welcomeListener = new EventListener<TutorialGuide>() {
		@Override
		public void onEvent(TutorialGuide guide) {
			// The local named cancelled holds isFinished(). A true value stops the chain after the
			// guide is disposed.
			boolean cancelled = guide.isFinished();
			guide.dispose();
			if (cancelled) return;

			if (DebugFlags.skipWelcome) return;

			if (!AppSettings.isTimeSwipeTutorialSeen()) {
				TimeSwipeTutorial swipeTutorial = new TimeSwipeTutorial(GuideController.this);
				// The follow-up tutorial is marked pending before start. It then reports to
				// initialListener in turn.
				swipeTutorial.pending = true;
				swipeTutorial.onFinished.add(initialListener);
				startGuide(swipeTutorial);
			}
		}
	};

	private EventListener initialListener = new EventListener<TutorialGuide>() {

		@Override
		public void onEvent(TutorialGuide guide) {
			boolean cancelled = guide.isFinished();
			guide.dispose();
			if (cancelled) return;

			// Once the inspector tutorial is seen or completed, only the dialog guide can follow,
			// and only if no first-run guide or dialog was seen.
			if (AppSettings.isInspectorTutorialSeen() || TutorialSettings.isCompleted()) {
				if (AppSettings.isFirstRunGuideSeen() || AppSettings.isFirstRunDialogSeen()) return;
				startGuide(new DialogGuide(GuideController.this));
			}
			else
			{
				if (tutorialStarted) {
					Log.e("Inspector Turorial was already started");
					return;
				}
				tutorialStarted = true;
				TutorialGuide inspectorTutorial = new InspectorTutorial(GuideController.this);
				inspectorTutorial.onFinished.add(inspectorListener);
				startGuide(inspectorTutorial);
			}
		}
	};

	private EventListener inspectorListener = new EventListener<TutorialGuide>() {

		@Override
		public void onEvent(TutorialGuide guide) {
			// A null guide is logged and ignored without disposing anything.
			if (guide == null) {
				Log.w("Inspector tutorial was interrupted");
				return;
			}

			boolean cancelled = guide.isFinished();
			guide.dispose();

			if (cancelled) return;

			if (AppSettings.isFirstRunGuideSeen() || AppSettings.isFirstRunDialogSeen()) return;
			startGuide(new DialogGuide(GuideController.this));
		}
	};
}
