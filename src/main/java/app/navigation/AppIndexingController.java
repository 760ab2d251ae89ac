/*
 * Keeps Firebase App Indexing in step with the selected location. Between start() and stop(), each
 * change event of the location info runs updateIndex(), and start() runs it once itself. When the
 * resolved id differs from the last one indexed, updateIndex() ends the open view action,
 * publishes a document named after the location with a matching page URL, and starts a new view
 * action. currentAction and currentLocationId carry this state between calls; stop() ends the open
 * action.
 */
package app.navigation;

import android.content.Context;

import system.SystemChecks;

import i18n.Translations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import locations.LandscapeManager;
import locations.LocationRecord;
import location.LocationInfo;

import components.AppComponents;

import core.AppServices;
import core.Log;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import java.util.Objects;


class AppIndexingController {
    private final GuideHost host;
    /**
     * The view action from the last update; while non-null it is open in FirebaseUserActions and
     * must be ended before another starts.
     */
    private Action currentAction;
    private String currentLocationId;
    /**
     * One listener instance is kept so that stop() removes the same object start() added.
     */
    private EventListener<Event> listener = event -> onEventFired(event);

    public AppIndexingController(GuideHost host) {
        this.host = host;
    }

    public void onCreate() {
    }

    private void endAction() {
        // stop() only calls this with a non-null action, so the warning marks an unexpected call
        // path.
        if (this.currentAction == null) {
            Log.warning("myAppIndexAction is null");
            return;
        }

        Context context = this.host.getContext();
        FirebaseUserActions.getInstance(context).end(this.currentAction);
        this.currentAction = null;
    }

    private void onEventFired(Event event) {
        updateIndex();
    }

    private static void onIndexSuccess(Void aVoid) {
    }

    private static void logIndexingFailure(Exception e) {
        if (!SystemChecks.isTestEnvironment()) {
            Log.error("App Indexing API: Failed to add note to index. " + e.getMessage());
        }
    }

    private void updateIndex() {
        // The indexing refresh runs on every event, even when the location is unchanged and
        // nothing below is published.
        AppServices.getInstance().getIndexing().refresh();
        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
        String locationId = info.getSelectedId();
        String resolvedLocationId = info.resolveLocationId(locationId);
        // Objects.equals treats two nulls as equal, so repeated events for an unchanged or still
        // unresolved location are ignored.
        if (Objects.equals(this.currentLocationId, resolvedLocationId)) {
            return;
        }
        if (this.currentAction != null) {
            FirebaseUserActions.getInstance(this.host.getContext()).end(this.currentAction);
            this.currentAction = null;
        }
        // The new id is stored before the record lookup, so a location without a record is not
        // retried until the selection changes or start() runs again.
        this.currentLocationId = resolvedLocationId;
        String name = Translations.translate("Weather");
        String pageUrl = "http://weather.example/weather.php";
        // The home check uses the selected id rather than the resolved one, so home indexes the
        // bare page under the plain Weather title. Other locations add their record name and a
        // location_id query parameter that holds the resolved id.
        if (resolvedLocationId != null && !"#home".equals(locationId)) {
            LocationRecord record = LandscapeManager.find(resolvedLocationId);
            if (record == null) {
                Log.error("info missing for locationId=" + resolvedLocationId + ", skipped");
                return;
            }
            name = name + " " + record.getName();
            pageUrl = pageUrl + "?location_id=" + resolvedLocationId;
        }
        Indexable noteToIndex = Indexables.digitalDocumentBuilder()
                .setName(name)
                .setUrl(pageUrl)
                .build();
        // The update is asynchronous: success needs no action and failures are only logged,
        // outside test environments, while the view action below starts regardless.
        Task<Void> task = FirebaseAppIndex.getInstance(this.host.getContext()).update(noteToIndex);
        task.addOnSuccessListener(aVoid -> onIndexSuccess(aVoid));
        task.addOnFailureListener(exc -> logIndexingFailure(exc));
        this.currentAction = Actions.newView(name, pageUrl);
        FirebaseUserActions.getInstance(this.host.getContext()).start(this.currentAction);
    }

    public void start() {
        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
        info.changeEvents.add(this.listener);
        // stop() ended the view action, so the last location counts as not indexed.
        this.currentLocationId = null;
        updateIndex();
    }

    public void stop() {
        LocationInfo info = AppComponents.getHostModel().getLandscapeModel().getLocationInfo();
        // The listener is removed first, so no event can start a new action after the current one
        // has been ended.
        info.changeEvents.remove(this.listener);
        if (this.currentAction != null) {
            endAction();
        }
    }
}
