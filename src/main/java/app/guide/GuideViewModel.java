/*
 * Backs the new-landscapes list as a ViewModel, so the loaded list and the pick outlive the
 * fragment's view. load() fills landscapeList, and the fragment shows it. A tap goes to select(),
 * which stores the id and dispatches landscapeChanged. After setGuideFinished(true), picks are
 * ignored. getSelectedLandscapeId falls back to the first item when nothing was picked.
 */
package app.guide;

import androidx.lifecycle.ViewModel;

import i18n.Translations;

import java.util.ArrayList;
import java.util.List;

import landscape.LandscapeChangedEvent;
import landscapes.LandscapeItem;

import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.ValueEvent;

import yo.lib.mp.gl.landscape.model.LandscapeInfo;
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection;

/**
 * State of the new-landscapes list: the list (null until loaded), the selected landscape, and an
 * event when the user picks one.
 */
public class GuideViewModel extends ViewModel {
    public final EventDispatcher<LandscapeChangedEvent> landscapeChanged = new EventDispatcher<>();
    public final ValueEvent<List<LandscapeItem>> landscapeList = new ValueEvent<>();
    private String selectedLandscapeId;
    private boolean guideFinished;

    /** Loads the added (not built-in) landscapes, which the new-landscapes notification told about. */
    public void load() {
        List<LandscapeItem> items = new ArrayList<>();
        for (String id : LandscapeInfoCollection.ids()) {
            // Ids for which isNative holds are skipped; the rest keep the collection's order,
            // which sets the default pick.
            if (LandscapeInfo.isNative(id)) continue;
            LandscapeInfo info = LandscapeInfoCollection.get(id);
            // The row text falls back to the raw id when the collection has no info for it.
            items.add(new LandscapeItem(id, info != null ? Translations.translate(info.getManifest().getName()) : id));
        }
        landscapeList.set(items);
    }

    /** Records the user's pick and reports it, unless the guide has already finished. */
    public void select(LandscapeItem item) {
        if (guideFinished) return;
        selectedLandscapeId = item.id;
        // Both event fields receive the picked id.
        landscapeChanged.dispatch(new LandscapeChangedEvent(item.id, item.id));
    }

    /** The picked landscape, else the first in the list; null while there is none. */
    public String getSelectedLandscapeId() {
        List<LandscapeItem> items = landscapeList.getValue();
        // With list [a, b] and no pick this gives "a"; an empty or unloaded list with no pick
        // gives null.
        if (selectedLandscapeId == null && items != null && !items.isEmpty()) return items.get(0).id;
        return selectedLandscapeId;
    }

    public void setGuideFinished(boolean value) {
        guideFinished = value;
    }
}
