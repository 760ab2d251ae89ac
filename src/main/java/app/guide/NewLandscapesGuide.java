/*
 * Tells the user about landscapes newly available for the current location. showDialog picks one
 * of two modes. Without it, launch goes straight to showLandscapesAddedGuide with the first
 * landscape found. With it, a dialog hosts a fragment list. The GuideViewModel scoped to that
 * fragment reports the list and selection, and a picked item, OK, or cancelling the dialog all
 * lead to showLandscapesAddedGuide. That method moves to "#home" if needed and starts an instant
 * DialogGuide whose closing marks every landscape notified. Dismissing the dialog completes this
 * guide, while finish cancels the dialog and detaches the observers.
 */
package app.guide;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import app.navigation.GuideHost;

import util.Messages;

import collections.CollectionUtils;

import components.AppComponents;

import core.Log;

import i18n.Translations;

import java.util.List;

import landscape.LandscapeChangedEvent;
import landscapes.LandscapeItem;

import rs.lib.mp.event.EventListener;

import stage.StageController;

import diagnostics.Analytics;
import platform.BuildFlags;
import diagnostics.ErrorReporter;

import yo.app.R;
import yo.lib.model.LocationLandscapeUtil;

public class NewLandscapesGuide extends BaseGuide {
	/**
	 * When true, an empty list does not trigger the Messages.check report; the dialog is still
	 * dismissed.
	 */
	public boolean silent;
	/**
	 * Non-null only while the collections dialog is open. onDialogDismissed sets it back to null.
	 */
	private Dialog dialog;
	private Button okButton;
	private GuideViewModel viewModel;
	private boolean isNew;
	private String landscapeId;
	public boolean showDialog = false;

	private EventListener<LandscapeChangedEvent> landscapeChangedListener = new EventListener<LandscapeChangedEvent>() {

		@Override
		public void onEvent(LandscapeChangedEvent event) {
			dialog.dismiss();

			landscapeId = event.landscapeId;
			String itemId = event.id;
			// Finds the list item whose id matches the event's item id. isNew is true only when
			// that item's id equals "newww".
			LandscapeItem item = CollectionUtils.findFirst(viewModel.landscapeList.getValue(), new CollectionUtils.Matcher<LandscapeItem>() {
				@Override
				protected boolean matches() {
					return element.id.equals(itemId);
				}
			});
			isNew = item.id.equals("newww");
			showLandscapesAddedGuide();
		}
	};

	private EventListener<List<LandscapeItem>> landscapeListListener = new EventListener<List<LandscapeItem>>() {
		@Override
		public void onEvent(List<LandscapeItem> value) {
			if (!silent) {
				Messages.check(!value.isEmpty(), "No new items found");
			}

			// An empty list closes the dialog, and its dismiss handler completes the guide. A
			// non-empty list reveals and enables OK.
			if (value.isEmpty()) {
				dialog.dismiss();
				return;
			}

			okButton.setVisibility(View.VISIBLE);
			okButton.setEnabled(true);
		}
	};

	public NewLandscapesGuide(GuideController controller) {
		super(controller);
	}

	private void onOkClicked(Dialog dialog, View v) {
		// The selection is applied before dismissing, while the view model is still observed.
		loadSelectedLandscape();
		dialog.dismiss();
	}

	private void onDialogDismissed(FragmentManager fm, DialogInterface dialogInterface) {
		Log.v("NewLandscapesGuide", "dialog.onDismiss(), isCancelled=%b", cancelled);
		// A cancelled guide leaves cleanup to finish, which detaches the observers.
		if (cancelled) return;

		// Removes the list fragment from the container before the guide completes.
		Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		if (fragment != null) {
			fm.beginTransaction().remove(fragment).commit();
		}
		viewModel.landscapeChanged.removeObserver(landscapeChangedListener);
		viewModel.landscapeList.removeObserver(landscapeListListener);
		dialog = null;
		complete();
	}

	private void onDialogCancelled(DialogInterface dialogInterface) {
		if (cancelled) return;
		// Cancelling by back or outside touch also applies the current selection, so the
		// added-landscapes dialog still follows.
		loadSelectedLandscape();
	}

	private void onDialogShown(Dialog dialog, DialogInterface unused) {
		Log.i("NewLandscapesGuide, dialog.onShow()");
		if (controller.getHost().isDestroyed()) {
			ErrorReporter.report(new IllegalStateException("dialog.onShow() called after parent Activity destroyed"));
			return;
		}

		GuideHost host = controller.getHost();
		FragmentManager fm = host.getFragmentManager();
		Fragment parentFragment = fm.findFragmentById(R.id.fragment_container);
		// The view model is scoped to the fragment in fragment_container, so it shares its list
		// and selection with that fragment.
		viewModel = ViewModelProviders.of(parentFragment).get(GuideViewModel.class);
		viewModel.landscapeChanged.observe(landscapeChangedListener);
		viewModel.landscapeList.observe(landscapeListListener);
		List<LandscapeItem> list = viewModel.landscapeList.getValue();
		// A list that is already loaded enables OK at once. An empty one closes the dialog, as in
		// landscapeListListener.
		if (list != null) {
			okButton.setEnabled(true);
			if (list.isEmpty()) {
				dialog.dismiss();
			}
		}
	}

	private void loadSelectedLandscape() {
		landscapeId = viewModel.getSelectedLandscapeId();
		// A landscape picked from the list is always treated as new.
		isNew = true;
		showLandscapesAddedGuide();
	}

	private void openCollectionsDialog() {
		Log.i("NewLandscapesGuide.openWelcomePhotoLandscapeCollectionsDialog()");
		Analytics.logEvent("new_landscapes_open_intern_notif", null);

		String title = Translations.translate("New landscapes added");

		View view = LayoutInflater.from(controller.getHost().getThemedContext()).inflate(R.layout.new_landscapes_dialog_layout, null);

		AlertDialog.Builder ad = new AlertDialog.Builder(controller.getHost().getActivity());
		ad.setView(view).setTitle(title).setCancelable(true);
		AlertDialog dialog = ad.create();
		okButton = view.findViewById(R.id.ok_button);
		// OK stays disabled until the list observer or onDialogShown sees loaded items.
		okButton.setEnabled(false);
		okButton.setText(Translations.translate("Try"));
		okButton.setOnClickListener((v) -> onOkClicked(dialog, v));

		GuideHost host = controller.getHost();
		FragmentManager fm = host.getFragmentManager();
		if (fm == null) {
			String message = "FragmentManager null in NewLandscapesGuide";
			// Test builds throw so the missing manager is noticed. Other builds log it and return
			// before any listener is set or the dialog is shown.
			if (BuildFlags.isTestBuild) {
				throw new IllegalStateException(message);
			} else {
				Log.e(message);
				return;
			}
		}
		dialog.setOnDismissListener((d) -> onDialogDismissed(fm, d));
		dialog.setOnCancelListener((d) -> onDialogCancelled(d));
		dialog.setOnShowListener((d) -> onDialogShown(dialog, d));
		this.dialog = dialog;
		dialog.show();
	}

	private void showLandscapesAddedGuide() {
		StageController stage = this.controller.getHost().getStage();
		// Navigation is posted to the main thread and skipped if the guide is busy by the time it
		// runs.
		if (!"#home".equals(AppComponents.getInstance().getLocations().getCurrent().getSelectedId())) {
			stage.getMainThread().post(new Runnable() {
				@Override
				public void run() {
					if (isBusy()) return;
					stage.navigate("#home", true);
				}
			});
		}

		DialogGuide dialogGuide = new DialogGuide(this.controller);
		dialogGuide.title = Translations.translate("New landscapes added");
		dialogGuide.landscapeId = this.landscapeId;
		dialogGuide.isNew = this.isNew;
		dialogGuide.onClosed.subscribe(new EventListener<Object>() {
			@Override
			public void onEvent(Object e) {
				// The location id is read when the dialog closes, not when it opens.
				LocationLandscapeUtil.markAllLandscapesNotified(AppComponents.getInstance().getLocations().getCurrent().getId());
			}
		});
		dialogGuide.instant = true;
		dialogGuide.start();
	}

	@Override
	protected void launch() {
		Log.i("NewLandscapesGuide.launch(), this.instant=" + instant);
		Log.i("log...\n" + debugInfo);
		if (!showDialog) {
			// The notice names the first landscape the controller found, as new.
			landscapeId = LocationLandscapeUtil.findLandscapesToNotifyAbout(AppComponents.getInstance().getLocations().getCurrent().getId())[0];
			isNew = true;
			showLandscapesAddedGuide();
		} else {
			openCollectionsDialog();
		}
	}

	@Override
	protected void finish() {
		super.finish();
		Log.i("NewLandscapesGuide.doFinish(), myDialog=" + dialog);
		if (dialog != null) {
			// The show listener is cleared before cancelling, so onDialogShown cannot attach
			// observers to a guide that has ended.
			dialog.setOnShowListener(null);
			dialog.cancel();
		}
		if (viewModel != null) {
			// A cancelled guide's dismiss handler returns early, so the observers go here.
			viewModel.landscapeChanged.removeObserver(landscapeChangedListener);
			viewModel.landscapeList.removeObserver(landscapeListListener);
			// Passes the guide's finished state on to the view model.
			viewModel.setGuideFinished(isFinished());
		}
	}

	@Override
	protected void doStart() {
		super.doStart();
		Log.i("NewLandscapesGuide.doStart()");
	}
}
