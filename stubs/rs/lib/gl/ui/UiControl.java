// Stand-in for the GL engine's UI control: set or measured size, layout in validate(), interactivity, stage hooks and disposal.
package rs.lib.gl.ui;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;

public class UiControl extends Control {
    public final EventDispatcher<Event> onVisibleChange = new EventDispatcher<>();
    public final EventDispatcher<Event> onResize = new EventDispatcher<>();
    private final EventDispatcher<Event> onAddedToStage = new EventDispatcher<>();
    /** Size given by setWidth/setHeight; NaN while the control sizes itself. */
    protected float explicitWidth = Float.NaN;
    protected float explicitHeight = Float.NaN;
    /** The control is drawn over a busy part of the landscape, so its text needs contrast. */
    protected boolean hudReadConflict;
    private boolean initialized;
    private boolean invalid = true;
    private boolean disposed;

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        doInit();
        invalidate();
    }

    protected void doInit() {
    }

    /** Marks the layout stale; the stage validates on its next frame. */
    public void invalidate() {
        invalid = true;
        Stage stage = getStage();
        if (stage != null) {
            stage.requestValidate();
        }
    }

    @Override
    public void validate() {
        if (invalid) {
            invalid = false;
            doLayout();
        }
        super.validate();
    }

    public void apply() {
        validate();
    }

    protected void doLayout() {
    }

    @Override
    public void setWidth(float width) {
        if (explicitWidth == width) {
            return;
        }
        explicitWidth = width;
        setMeasuredSize(width, getHeight());
        invalidate();
    }

    @Override
    public void setHeight(float height) {
        if (explicitHeight == height) {
            return;
        }
        explicitHeight = height;
        setMeasuredSize(getWidth(), height);
        invalidate();
    }

    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);
    }

    /** Takes the size the content needs, unless a size was set. */
    protected void setNaturalSize(float width, float height) {
        setMeasuredSize(Float.isNaN(explicitWidth) ? width : explicitWidth,
                Float.isNaN(explicitHeight) ? height : explicitHeight);
    }

    /** Resizes and, on a change, reports it and has the parent lay out again. */
    protected void setMeasuredSize(float width, float height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        onResize.dispatch(new Event("resize"));
        if (parent instanceof UiControl) {
            ((UiControl) parent).invalidate();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (isVisible() == visible) {
            return;
        }
        super.setVisible(visible);
        onVisibleChange.dispatch(new Event("visibleChange"));
        if (parent instanceof UiControl) {
            ((UiControl) parent).invalidate();
        }
    }

    @Override
    public void setInteractive(boolean interactive) {
        if (isInteractive() == interactive) {
            return;
        }
        super.setInteractive(interactive);
        doSetInteractive(interactive);
    }

    protected void doSetInteractive(boolean interactive) {
    }

    public void setHudReadConflict(boolean value) {
        hudReadConflict = value;
    }

    @Override
    public void addChildAt(DisplayObject child, int index) {
        super.addChildAt(child, index);
        invalidate();
    }

    @Override
    public void removeChild(DisplayObject child) {
        super.removeChild(child);
        invalidate();
    }

    public EventDispatcher<Event> getOnAddedToStage() {
        return onAddedToStage;
    }

    @Override
    protected void stageAdded() {
        doStageAdded();
        super.stageAdded();
        doAfterChildrenAdded();
        onAddedToStage.dispatch(new Event("addedToStage"));
        invalidate();
    }

    @Override
    protected void stageRemoved() {
        super.stageRemoved();
        doStageRemoved();
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    protected void doAfterChildrenAdded() {
    }

    /** Releases the control while on its parent, then takes it off; the second call does nothing. */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        doDispose();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    protected void doDispose() {
    }

    public boolean isDisposed() {
        return disposed;
    }
}
