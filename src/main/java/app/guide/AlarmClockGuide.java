/*
 * Asks the user to enable alarm notifications and decides when that request is due. launch stores
 * the current time in AppSettings.alarmPromptTime and then shows the dialog that createAlarmDialog
 * builds; dismissing the dialog completes the guide. GuideController calls the static
 * shouldShowAlarmPrompt before creating this guide. That check resets the stored time to 0 once
 * alarms are usable and permitted.
 */
package app.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import alarm.AlarmProvider;

import system.SystemChecks;

import i18n.Translations;

import app.dates.TimeUtils;

import settings.AppSettings;

import yo.app.R;

public class AlarmClockGuide extends BaseGuide {

	public AlarmClockGuide(GuideController controller) {
		super(controller);
	}

	@Override
	protected void launch() {
		long stamp = TimeUtils.now();
		// The time is saved before the dialog appears, so the once-a-day gap in
		// shouldShowAlarmPrompt counts from this showing.
		AppSettings.alarmPromptTime.set(stamp);
		showAlarmDialog();
	}

	private void onAlarmDismissed(DialogInterface ignored) {
		complete();
	}

	/**
	 * Does nothing itself. An AlertDialog button click also dismisses the dialog, so the dismiss
	 * listener from showAlarmDialog still completes the guide.
	 */
	private static void onSkip(DialogInterface d, int w) {
	}

	private static void openAlarmSettings(Activity activity, DialogInterface d, int w) {
		SystemChecks.openAlarmSettings(activity);
	}

	@TargetApi(Build.VERSION_CODES.Q)
	public static AlertDialog.Builder createAlarmDialog(Activity activity, boolean goToNextDialogOnDismiss) {
		String title = Translations.translate("Alarm Clock");
		String message = Translations.translate("Alarm Clock is not able to ring.") + " " + Translations.translate("Please, enable \"Alarm Clock\" notification");
		AlertDialog.Builder ad = new AlertDialog.Builder(activity);
		ad.setMessage(message);
		ad.setTitle(title);
		ad.setIcon(R.drawable.ic_alarm_gray600_24dp);
		ad.setCancelable(true);

		// The Skip button exists only when the flag is true. The only call shown, from
		// showAlarmDialog, passes true.
		if (goToNextDialogOnDismiss) {
			ad.setNegativeButton(Translations.translate("Skip"), (d,w) -> onSkip(d,w));
		}

		ad.setPositiveButton(Translations.translateFormat("Open {0}", Translations.settingsLabel()), (d,w) -> openAlarmSettings(activity, d, w));
		return ad;
	}

	public static boolean shouldShowAlarmPrompt(Context context) {
		// API 29 (Q) and above only, matching the @TargetApi on createAlarmDialog.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
		// Null selection arguments count every alarm. When there are no alarms, there is nothing
		// that could fail to ring, so no prompt is shown.
		int alarmCount = AlarmProvider.query(context.getContentResolver(), null, null, null).size();
		if (alarmCount == 0) return false;
		boolean canUseAlarms = SystemChecks.canUseAlarms(context);
		boolean isPermissionGranted = SystemChecks.hasPermission(context, "alarms");
		if (canUseAlarms && isPermissionGranted) {
			AppSettings.alarmPromptTime.set(0);
			return false;
		}
		long now = TimeUtils.now();
		long last = AppSettings.alarmPromptTime.get();
		// Prompt again at most once a day
		return TimeUtils.isUndefined(last) || now - last >= DateUtils.DAY_IN_MILLIS;
	}

	private void showAlarmDialog() {
		AlertDialog.Builder ad = createAlarmDialog(this.controller.getHost().getActivity(), true);
		// The dismiss listener is attached here, not in createAlarmDialog, so other users of the
		// builder never complete this guide.
		ad.setOnDismissListener((d) -> onAlarmDismissed(d));
		AlertDialog dialog = ad.create();
		dialog.show();
	}
}
