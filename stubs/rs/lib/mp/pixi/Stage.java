// Stand-in for the GL engine's stage: the root of a display tree, with its UI manager (scaled to the display), size and touch input; layout runs on the main looper.
package rs.lib.mp.pixi;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;
import uikit.UiManager;

public class Stage extends Container {
    public final EventDispatcher<Event> onResize = new EventDispatcher<>();
    private final UiManager uiManager = new UiManager(Resources.getSystem().getDisplayMetrics().density);
    private final InteractionManager interactionManager = new InteractionManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean validatePending;
    private DisplayObject captured;

    public Stage() {
        attachStage(this);
    }

    public UiManager getUiManager() {
        return uiManager;
    }

    public InteractionManager getInteractionManager() {
        return interactionManager;
    }

    public boolean isPortraitOrientation() {
        return getHeight() >= getWidth();
    }

    /** 1 portrait, 2 landscape (as android.content.res.Configuration). */
    public int getOrientation() {
        return isPortraitOrientation() ? 1 : 2;
    }

    public void setSize(float width, float height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        onResize.dispatch(new Event("resize"));
    }

    /** Validates the whole tree on the next turn of the main looper. */
    public void requestValidate() {
        if (validatePending) {
            return;
        }
        validatePending = true;
        handler.post(() -> {
            validatePending = false;
            validate();
        });
    }

    /**
     * Delivers a pointer event in stage coordinates. A down goes to the topmost visible interactive
     * object under it, which then gets the moves and the up; each down is also reported on the
     * touch signal.
     */
    public void dispatchMotion(RsMotionEvent e) {
        if (e.isDown()) {
            captured = findTarget(this, e.getX(), e.getY());
            interactionManager.touchSignal.dispatch(new InteractionEvent(captured));
        }
        DisplayObject target = captured;
        if (e.isUp()) {
            captured = null;
        }
        if (target != null) {
            target.motion(e);
        }
    }

    private static DisplayObject findTarget(Container container, float x, float y) {
        List<DisplayObject> children = container.getChildren();
        for (int i = children.size() - 1; i >= 0; i--) {
            DisplayObject child = children.get(i);
            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof Container) {
                DisplayObject target = findTarget((Container) child, x, y);
                if (target != null) {
                    return target;
                }
            }
            Point p = child.globalToLocal(new Point(x, y), new Point());
            if (child.isInteractive() && child.hitTest(p.x, p.y)) {
                return child;
            }
        }
        return null;
    }

    /** The stage's touch reporting. */
    public static final class InteractionManager {
        private final EventDispatcher<Event> touchSignal = new EventDispatcher<>();

        public EventDispatcher<Event> getTouchSignal() {
            return touchSignal;
        }
    }
}
