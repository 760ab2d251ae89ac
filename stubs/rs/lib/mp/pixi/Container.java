// Stand-in for the GL engine's display container: an ordered list of children that share its stage.
package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Container extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        child.attachStage(getStage());
    }

    public void removeChild(DisplayObject child) {
        if (child.parent != this) {
            return;
        }
        child.attachStage(null);
        children.remove(child);
        child.parent = null;
    }

    public List<DisplayObject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public void validate() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.validate();
        }
    }

    @Override
    protected void stageAdded() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.attachStage(getStage());
        }
    }

    @Override
    protected void stageRemoved() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.attachStage(null);
        }
    }
}
