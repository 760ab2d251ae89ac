package yo.app.view.ads;

/** Stand-in for the ad network's holder of a loaded rewarded video (no ad network here). */
public interface RewardedVideoOwner {
}
