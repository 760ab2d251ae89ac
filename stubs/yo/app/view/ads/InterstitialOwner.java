package yo.app.view.ads;

/** Stand-in for the ad network's holder of a loaded interstitial ad (no ad network here). */
public interface InterstitialOwner {
}
