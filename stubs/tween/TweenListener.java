// Stand-in for the GL engine's tween listener adapter: empty handlers, with the end reported as onComplete.
package tween;

public abstract class TweenListener implements Tween.Listener {
    public void onComplete(Tween tween) {
    }

    @Override
    public void onStart(Tween tween) {
    }

    @Override
    public void onEnd(Tween tween) {
        onComplete(tween);
    }

    @Override
    public void onCancel(Tween tween) {
    }

    @Override
    public void onRepeat(Tween tween) {
    }
}
