package yo.app.view.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import core.Log;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventDispatcher;

/**
 * Stand-in for the ad network's rewarded video with an interstitial as fallback (no ad network
 * here): neither ad is ever available, so show() finishes later on the main looper without reward.
 */
public class RewardedVideoWithFallbackController {
    /** Fires a FinishEvent once the ad (or its failure) is over. */
    public final EventDispatcher<Object> onFinish = new EventDispatcher<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public RewardedVideoWithFallbackController(Activity activity, RewardedVideoOwner rewardedVideo,
            InterstitialOwner interstitial) {
    }

    public void show() {
        Log.i("Ads", "rewarded video and interstitial not available");
        handler.post(() -> {
            if (!disposed) {
                onFinish.dispatch(new FinishEvent(false));
            }
        });
    }

    public void dispose() {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
        onFinish.removeAll();
    }

    public static class FinishEvent extends Event {
        /** True when the reward was earned. */
        public final boolean success;

        public FinishEvent(boolean success) {
            super("finish");
            this.success = success;
        }
    }
}
