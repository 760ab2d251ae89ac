/*
 * Shows a caption above a Select and Cancel row while the host's landscape context is in preview
 * mode, and hides itself otherwise. update sets visibility from previewMode and runs on stage add,
 * on each landscape switch, and after either button's work. Select posts to the main thread. There
 * the previewed landscape id is written to the selected location's record only if it differs from
 * the repository's stored id, and a task posted back to the host's thread leaves preview mode.
 * Cancel leaves preview mode at once. Through the main thread it looks up the stored landscape id
 * of the selected location and asks the controller to select it again on the panel's thread.
 */
package app.landscape.hud;

import locations.LandscapeEntry;
import locations.LandscapeManager;
import locations.LocationRecord;
import location.LocationInfo;

import core.AppServices;

import kotlin.Unit;

import rs.lib.gl.ui.Button;
import rs.lib.gl.ui.LayoutContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import stage.StageController;



import i18n.Translations;

import layout.ColumnLayout;
import layout.Layout;
import layout.RowLayout;
import java.util.Objects;

/** Panel with Select and Cancel buttons, visible while a landscape is previewed.
 */
public class LandscapePreviewPanel extends LayoutContainer {
    private EventListener landscapeSwitchListener;
    private EventListener selectListener;
    private EventListener cancelListener;
    private LandscapeViewHost landscapeHost;


    public LandscapePreviewPanel (LandscapeViewHost host) {
        // The layout is needed by the super call, before any field is set, so a static helper
        // builds it from the host parameter directly.
        super(createLayout(host));
        // Re-evaluates visibility each time the stage model switches landscape; doDispose removes
        // this subscription.
        landscapeSwitchListener = event -> update();
        selectListener = new EventListener<Event>() {
            @Override
            public void onEvent (Event e) {
            // The previewed id, entry and selected id are read on the click thread before the hop
            // to the main thread, and applyLandscape receives them as arguments.
            String landscapeId = landscapeHost.getLandscape().getInfo().getId();

            var entry = landscapeHost.getController().getSession().getEntry();
            var selectedId = entry.getSelectedId();
                AppServices.getInstance().getMainThreadController().execute(()-> applyLandscape(entry, selectedId, landscapeId));
            }

            private Unit applyLandscape (LandscapeEntry entry, String selectedId, String landscapeId){
                // The panel may be disposed while the task waits on the main thread.
                if (isDisposed()) return null;
                LocationInfo location = entry.getLocationInfo();
                // selectedId is resolved through the location info before the record is opened for
                // editing; the record is only applied when the id actually changes.
                LocationRecord landscapeInfo = LandscapeManager.edit(location.resolveLocationId(selectedId));
                var repository = components.AppComponents.getInstance().getLandscapeRepository();
                // Objects.equals also copes with a null stored id. When the previewed landscape is
                // already stored, no record or location update happens, but preview mode is still
                // left below.
                if (!Objects.equals(repository.getLandscapeId(selectedId), landscapeId)) {
                    landscapeInfo.setLandscapeId(landscapeId);
                    landscapeInfo.apply();
                    location.invalidate();
                    location.apply();
                }
                // previewMode and visibility are switched back on the host's thread, not on the
                // main thread.
                landscapeHost.getThreadController().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LandscapePreviewPanel.this.isDisposed()) return;
                        landscapeHost.getLandscapeContext().previewMode = false;
                        update();
                    }
                });

                return null;
            }
        };

        // init cancel listener
        cancelListener = new EventListener<Event>() {
            @Override
            public void onEvent (Event e) {
            StageController app = landscapeHost.getController();
            // Captured before the post, so the main-thread task uses the selection as it was at
            // click time.
            String defaultId = app.getSession().getEntry().getSelectedId();
                AppServices.getInstance().getMainThreadController().post(new Runnable() {
                    private String myLandscapeId;

                    @Override
                    public void run() {
                        if (LandscapePreviewPanel.this.isDisposed()) return;
                        var repository = components.AppComponents.getInstance().getLandscapeRepository();
                        // The lookup runs on the main thread and is kept in a field of this
                        // runnable so the inner task posted to the panel's thread can read it.
                        myLandscapeId = repository.getLandscapeId(defaultId);

                        LandscapePreviewPanel.this.getThreadController().post(new Runnable() {
                            @Override
                            public void run() {
                                if (LandscapePreviewPanel.this.isDisposed()) return;
                                app.selectLandscape(myLandscapeId, false);
                            }
                        });
                    }
                });
                // Unlike Select, Cancel leaves preview mode right away on the click thread, before
                // the landscape is selected again.
                landscapeHost.getLandscapeContext().previewMode = false;
                update();
            }
        };

        // landscapeHost is set only here, after the listeners are created; they read it only when
        // they fire.
        landscapeHost = host;
        Button label = new Button();
        // A non-interactive button serves as the caption label.
        label.setInteractive(false);
        label.init();
        label.setText(Translations.translate("Landscape") + " - " + Translations.translate("Preview"));
        label.apply();
        this.addChild(label);

        float scale = landscapeHost.getStage().getUiManager().scale;

        // horizontal layout for panel's buttons
        RowLayout buttonLayout = new RowLayout();
        // Example: at scale 2 the gap between the two buttons is 40.
        buttonLayout.setGap(20*scale);
        buttonLayout.setAlign(2);
        LayoutContainer buttons = new LayoutContainer(buttonLayout);
        this.addChild(buttons);

        // select button
        Button selectButton = new Button();
        selectButton.init();
        selectButton.setText(Translations.translate("Select"));
        buttons.addChild(selectButton);
        selectButton.onClick.add(selectListener);

        // cancel button
        Button cancelButton = new Button();
        cancelButton.init();
        cancelButton.setText(Translations.translate("Cancel"));
        buttons.addChild(cancelButton);
        cancelButton.onClick.add(cancelListener);
        buttons.apply();

        // This subscription lasts until doDispose, not until the panel leaves the stage.
        landscapeHost.getStageModel().landscape.onLandscapeSwitch.add(landscapeSwitchListener);
    }

    private static Layout createLayout (LandscapeViewHost host) {
        float scale = host.getStage().getUiManager().scale;
        ColumnLayout layout = new ColumnLayout();
        layout.setGap(20*scale);
        layout.setAlign(5);
        return layout;
    }

    private void update () {
        // Visibility follows previewMode, and invalidate then apply lay the panel out again.
        this.setVisible(this.landscapeHost.getLandscapeContext().previewMode);
        invalidate();
        apply();
    }

    @Override
    public void doDispose () {
        this.landscapeHost.getStageModel().landscape.onLandscapeSwitch.remove(landscapeSwitchListener);
        super.doDispose();
    }

    @Override
    protected void doStageAdded () {
        super.doStageAdded();
        // Visibility is re-checked each time the panel joins a stage, so a panel added while no
        // preview runs starts hidden.
        update();
    }
}
