/*
 * Watches the folder's action event with one listener object that removes itself on its first
 * call. So a single action writes the seen flag and fires onChanged. An anonymous class is used
 * because the listener passes itself to remove.
 */
package app.guide;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.event.EventListener;

import settings.AppSettings;

import yo.lib.gl.ui.inspector.InspectorFolder;

/**
 * The inspector tutorial on the HUD: after start(), the first action on the inspector folder marks
 * the tutorial seen and fires onChanged.
 */
public class InspectorHost {
    public final EventDispatcher<Event> onChanged = new EventDispatcher<>();
    private final InspectorFolder folder;

    private final EventListener<Object> folderListener = new EventListener<Object>() {
        @Override
        public void onEvent(Object e) {
            // Removing before the dispatch keeps a later folder action, even one raised by an
            // onChanged listener, from running this again.
            folder.onAction.remove(this);
            AppSettings.setInspectorTutorialSeen(true);
            onChanged.dispatch(new Event("change"));
        }
    };

    public InspectorHost(InspectorFolder folder) {
        this.folder = folder;
    }

    public void start() {
        folder.onAction.add(folderListener);
    }
}
