/*
 * The caller fills the public fields before the guide starts. launch reads them once to pick
 * between the first-run dialog and the landscape dialog. onDialogClosed dispatches onClosed before
 * BaseGuide calls complete().
 */
package app.guide;

import android.app.AlertDialog;

import i18n.Translations;

import rs.lib.mp.event.EventDispatcher;

import settings.AppSettings;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * A one-dialog guide. Without landscapeId it is the first-run dialog and marks that dialog seen;
 * with landscapeId it presents that landscape ("new" when isNew) and OK selects it. onClosed fires
 * when the dialog closes.
 */
public class DialogGuide extends BaseGuide {
    public String title;
    public String landscapeId;
    public boolean isNew;
    public final EventDispatcher<Object> onClosed = new EventDispatcher<>();

    public DialogGuide(GuideController controller) {
        super(controller);
    }

    @Override
    protected void launch() {
        AlertDialog.Builder builder = dialogBuilder();
        if (landscapeId == null) {
            AppSettings.setFirstRunDialogSeen(true);
            // The title falls back to "Welcome". The null OK listener only closes the dialog,
            // which still completes the guide.
            builder.setTitle(title != null ? title : Translations.translate("Welcome"))
                    .setPositiveButton(Translations.translate("OK"), null);
        } else {
            LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
            // An id missing from the collection shows as the raw id; with isNew, a name "Forest"
            // becomes "Forest - New", both parts translated.
            String name = info != null ? Translations.translate(info.getManifest().getName()) : landscapeId;
            if (isNew) name = name + " - " + Translations.translate("New");
            // Only OK selects the landscape; the back key closes the dialog without selecting.
            builder.setTitle(title)
                    .setMessage(name)
                    .setPositiveButton(Translations.translate("OK"), (d, w) -> getStage().selectLandscape(landscapeId, true));
        }
        showDialog(builder);
    }

    @Override
    protected void onDialogClosed() {
        onClosed.dispatch();
    }
}
