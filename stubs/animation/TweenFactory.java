// Stand-in for the GL engine's tween factory.
package animation;

import rs.lib.mp.pixi.DisplayObject;
import tween.ActiveTween;

public final class TweenFactory {
    private TweenFactory() {
    }

    public static ActiveTween create(DisplayObject target) {
        return new ActiveTween(target);
    }

    public static ActiveTween createYTween(DisplayObject target) {
        return new ActiveTween(target);
    }
}
